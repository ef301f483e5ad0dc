// Stand-in for FML's ModConfig: one config of a mod, of a type that decides its file and when it loads.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public record ModConfig(Type type, IConfigSpec spec, ModContainer container) {
    public enum Type {
        /**
         * NeoForge's enum also has COMMON and CLIENT.
         */
        SERVER
    }
}
