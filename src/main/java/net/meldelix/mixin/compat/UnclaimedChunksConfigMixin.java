/*
 * At the head of Unclaimed Chunks Regenerate's isDimensionAllowed, forces false when the addon is
 * enabled and the dimension has an explicit regeneration entry that is switched off. In every
 * other case, the mod's own check runs. The injection can only deny a dimension, never allow one.
 */
package net.meldelix.mixin.compat;

import net.meldelix.DecayingRealityConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the addon's per-dimension regeneration switch veto Unclaimed Chunks Regenerate's dimension check.
 */
@Pseudo
@Mixin(targets = "com.hamderber.unclaimedchunksregenerate.config.Config", remap = false)
public final class UnclaimedChunksConfigMixin {
    private UnclaimedChunksConfigMixin() {
    }

    @Inject(
            method = "isDimensionAllowed",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void decayingReality$applyDimensionSwitch(
            final String dimensionId,
            final CallbackInfoReturnable<Boolean> cir
    ) {
        // The containsKey check leaves dimensions without an entry to the mod's own config. For
        // example, an id mapped to off gives false, while an unmapped id is untouched.
        if (
                DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)
                        && DecayingRealityConfig.CHUNK_REGENERATION_ENABLED.containsKey(dimensionId)
                        && !DecayingRealityConfig.isChunkRegenerationEnabled(dimensionId)
        ) {
            cir.setReturnValue(false);
        }
    }
}
