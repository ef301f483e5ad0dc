/*
 * Makes navigation notice changes inside sub-levels that a projected path depends on, using the
 * ProjectedPathData carried by the current path. One hook adds to vanilla's per-block change
 * check. The other re-validates the whole path on the server every ten ticks. Both stand aside
 * when vanilla already wants a recompute, when one is pending, or when the path is missing or
 * done.
 */
package net.meldelix.mixin;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.ProjectedPathData;
import net.meldelix.pathfinding.ProjectedPathHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PathNavigation.class)
public abstract class PathNavigationRecomputeMixin {
    @Shadow(remap = false) @Final protected Level level;
    @Shadow(remap = false) @Nullable protected Path path;
    @Shadow(remap = false) protected boolean hasDelayedRecomputation;
    @Shadow(remap = false) public abstract void recomputePath();

    @Inject(method = "shouldRecomputePath", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$includeProjectedChanges(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }
        // Only a false vanilla answer can be turned into true here. An existing true is never
        // overridden.
        if (cir.getReturnValue() || hasDelayedRecomputation || path == null || path.isDone()) {
            return;
        }
        // The path is cast to ProjectedPathHolder. A path carrying no projected data keeps
        // vanilla's answer.
        ProjectedPathData data = ((ProjectedPathHolder) path).decayingReality$getProjectedPath();
        if (data == null) {
            return;
        }
        // Changes at positions outside any sub-level are left to vanilla.
        SubLevel subLevel = Sable.HELPER.getContaining(level, pos);
        if (subLevel != null && data.affectedByStorageChange(path, subLevel.getUniqueId(), pos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "tick", at = @At("HEAD"), remap = false)
    private void decayingReality$periodicProjectedValidation(CallbackInfo ci) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }
        // Checks run only on game times divisible by 10, so times 120 and 130 check while 125
        // skips. Client levels never check.
        if (!(level instanceof ServerLevel) || level.getGameTime() % 10L != 0L || hasDelayedRecomputation || path == null || path.isDone()) {
            return;
        }
        ProjectedPathData data = ((ProjectedPathHolder) path).decayingReality$getProjectedPath();
        if (data != null && data.invalidDueToSubLevelChanges(level, path)) {
            recomputePath();
        }
    }
}
