// Stand-in for FML's ConfigTracker: loads and unloads the registered configs of a type from their TOML files.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    public synchronized void trackConfig(ModConfig config) { configs.add(config); }

    // A missing or corrected file is written back with the defaults and comments.
    public synchronized void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs.stream().filter(tracked -> tracked.type() == type).toList()) {
            String name = config.container().getModId() + "-" + type.name().toLowerCase(Locale.ROOT);
            Path file = dir.resolve(name + ".toml");
            CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
            try {
                new TomlParser().parse(file, data, ParsingMode.REPLACE, FileNotFoundAction.READ_NOTHING);
                int corrections = config.spec().correct(data);
                if (corrections > 0) {
                    Files.createDirectories(dir);
                    new TomlWriter().write(data, file, WritingMode.REPLACE);
                }
            } catch (IOException | ParsingException e) {
                throw new IllegalStateException("Failed to load config " + file, e);
            }
            // No ModConfigEvent.Loading is posted to the mod's bus here, unlike FML, which posts
            // one after each load.
            config.spec().acceptConfig(data);
        }
    }

    public synchronized void unloadConfigs(ModConfig.Type type) {
        // Nor is an Unloading event posted; only the spec forgets its values.
        configs.stream().filter(config -> config.type() == type).forEach(config -> config.spec().acceptConfig(null));
    }
}
