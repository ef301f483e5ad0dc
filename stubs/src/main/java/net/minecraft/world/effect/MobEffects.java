// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    public static final Holder<MobEffect> DIG_SLOWDOWN = Holder.direct(new MobEffect(ResourceLocation.withDefaultNamespace("mining_fatigue")));
}
