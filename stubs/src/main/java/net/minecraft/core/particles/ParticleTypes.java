// Stand-in for Minecraft's ParticleTypes: the particles the mod and the stand-ins emit.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final ParticleType REVERSE_PORTAL = create("reverse_portal");
    public static final ParticleType SOUL_FIRE_FLAME = create("soul_fire_flame");
    public static final ParticleType CLOUD = create("cloud");

    private static ParticleType create(String name) { return new ParticleType(ResourceLocation.withDefaultNamespace(name)); }
}
