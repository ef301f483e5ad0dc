// Stand-in for Minecraft's RegistryAccess: the registries a server or level holds.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.resources.ResourceKey;

public class RegistryAccess implements HolderLookup.Provider {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public <T> Registry<T> add(Registry<T> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        // A missing registry throws NullPointerException here, where the game's RegistryAccess
        // throws IllegalStateException.
        return (Registry<T>) Objects.requireNonNull(registries.get(key), () -> "Missing registry: " + key);
    }
}
