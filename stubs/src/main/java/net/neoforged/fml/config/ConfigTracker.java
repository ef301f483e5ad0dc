// Stand-in for FML's ConfigTracker: loads and unloads the registered configs of a type from their TOML files.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);
    private final Map<ModConfig.Type, List<ModConfig>> configs = new EnumMap<>(ModConfig.Type.class);

    public synchronized void trackConfig(ModConfig config) {
        configs.computeIfAbsent(config.getType(), type -> new ArrayList<>()).add(config);
    }

    public synchronized List<ModConfig> configs(ModConfig.Type type) {
        return List.copyOf(configs.getOrDefault(type, List.of()));
    }

    public synchronized void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs(type)) {
            load(config, dir.resolve(config.getFileName()));
        }
    }

    public synchronized void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs(type)) {
            config.getSpec().acceptConfig(null);
        }
    }

    private static void load(ModConfig config, Path file) {
        CommentedConfig data = TomlFormat.newConfig(LinkedHashMap::new);
        boolean exists = Files.exists(file);
        try {
            if (exists) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    new TomlParser().parse(reader, data, ParsingMode.REPLACE);
                }
            }
            int corrections = config.getSpec().correct(data);
            if (!exists || corrections > 0) {
                Files.createDirectories(file.toAbsolutePath().getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(data, writer);
                }
                if (exists) {
                    LOGGER.info("Corrected {} entries of config {}", corrections, file);
                } else {
                    LOGGER.info("Wrote default config {}", file);
                }
            }
        } catch (IOException | ParsingException e) {
            throw new IllegalStateException("Failed to load config " + file, e);
        }
        config.getSpec().acceptConfig(data);
        LOGGER.debug("Loaded config {}", file);
    }
}
