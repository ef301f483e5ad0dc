// Stand-in for Minecraft's MobEffect: an effect kind named by its id.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;

public record MobEffect(ResourceLocation id) {
}
