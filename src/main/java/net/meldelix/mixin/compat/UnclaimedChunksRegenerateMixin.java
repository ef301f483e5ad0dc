/*
 * Adjusts two of Unclaimed Chunks Regenerate's regeneration decisions by cancelling at method head
 * with false, and never returns true. isChunkClaimed reports a chunk as unclaimed when the addon
 * and its regenerate-without-claim-mod option are on and no claim mods are installed.
 * shouldRegenerate refuses chunks that UnclaimedChunksAddon marks as protected while the addon is
 * enabled. When a condition fails, the mod's original logic runs.
 */
package net.meldelix.mixin.compat;

import com.hamderber.unclaimedchunksregenerate.util.ModListener;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.UnclaimedChunksAddon;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies addon policy to Unclaimed Chunks Regenerate's existing decisions.
 */
@Pseudo
@Mixin(targets = "com.hamderber.unclaimedchunksregenerate.util.ChunkRegenLogic", remap = false)
public final class UnclaimedChunksRegenerateMixin {
    private UnclaimedChunksRegenerateMixin() {
    }

    @Inject(
            method = "isChunkClaimed",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void decayingReality$allowRegenerationWithoutClaimMod(
            final ServerLevel level,
            final ResourceKey<Level> dimensionKey,
            final ChunkPos chunkPos,
            final CallbackInfoReturnable<Boolean> cir
    ) {
        // The config flags are checked first, so ModListener is only queried when both options are
        // on.
        if (
                DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)
                        && DecayingRealityConfig.get(DecayingRealityConfig.REGENERATE_WITHOUT_CLAIM_MOD_ENABLED)
                        && ModListener.noChunkClaimModsInstalled()
        ) {
            // False makes the mod treat the chunk as unclaimed and eligible, instead of relying on
            // a claim mod that is not present.
            cir.setReturnValue(false);
        }
    }

    @Inject(
            method = "shouldRegenerate",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void decayingReality$protectAddonChunks(
            final ServerLevel level,
            final String dimensionId,
            final ChunkPos chunkPos,
            final CallbackInfoReturnable<Boolean> cir
    ) {
        // The protection lookup runs only when the addon is enabled, thanks to short-circuit
        // evaluation.
        if (
                DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)
                        && UnclaimedChunksAddon.isProtectedFromRegeneration(level, dimensionId, chunkPos)
        ) {
            cir.setReturnValue(false);
        }
    }
}
