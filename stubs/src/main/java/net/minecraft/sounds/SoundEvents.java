// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent PORTAL_TRIGGER = new SoundEvent(ResourceLocation.withDefaultNamespace("block.portal.trigger"));

    private SoundEvents() {
    }
}
