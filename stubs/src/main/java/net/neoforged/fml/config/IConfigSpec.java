// Stand-in for FML's IConfigSpec: the shape of a config file, which corrects a read file and takes its values.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    // Sets each missing or invalid entry to its default, and each comment; returns how many entries changed.
    int correct(CommentedConfig config);

    // Takes the values of a corrected config, or forgets them when it is null.
    void acceptConfig(@Nullable UnmodifiableConfig config);
}
