// Stand-in for Minecraft's ParticleType, which here is also its own options (the game's SimpleParticleType).
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public record ParticleType(ResourceLocation id) implements ParticleOptions {
}
