/*
 * Runs each path search inside a PathProjectionContext capture for the searching mob, and stores
 * that capture on the resulting path. While the search runs, the distance hook finds the open
 * capture through current() and lets it replace vanilla's node distance with a projected traversal
 * cost.
 */
package net.meldelix.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Set;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.PathProjectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PathFinder.class)
public class PathFinderProjectionMixin {

    @WrapMethod(method = "findPath")
    private Path decayingReality$captureProjectedLookups(
            PathNavigationRegion region,
            Mob mob,
            Set<BlockPos> targets,
            float maxRange,
            int accuracy,
            float searchDepthMultiplier,
            Operation<Path> original) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return original.call(region, mob, targets, maxRange, accuracy, searchDepthMultiplier);
        }
        // Each begin must be matched by end. The finally block closes the capture even when the
        // search throws, so a failed search does not leave it open for later ones.
        PathProjectionContext.Capture capture = PathProjectionContext.begin(mob.level(), mob);
        try {
            Path path = original.call(region, mob, targets, maxRange, accuracy, searchDepthMultiplier);
            // A null result gets nothing attached.
            if (path != null) {
                capture.attach(path);
            }
            return path;
        } finally {
            PathProjectionContext.end(capture);
        }
    }

    /**
     * When no capture is active, vanilla's distance is returned unchanged. The wrapper above opens
     * none while the setting is off. Otherwise the capture works out the cost from both nodes and
     * vanilla's value.
     */
    @Inject(method = "distance", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$useProjectedTraversalCost(
            Node from,
            Node to,
            CallbackInfoReturnable<Float> cir) {
        PathProjectionContext.Capture capture = PathProjectionContext.current();
        if (capture != null) {
            cir.setReturnValue(capture.traversalCost(from, to, cir.getReturnValue()));
        }
    }
}
