/*
 * Makes a pathfinding Path report positions from an attached ProjectedPathData instead of its own
 * node positions while sub-level pathfinding is enabled. The projection is stored on each Path
 * through the ProjectedPathHolder getter and setter. getNodePos, getNextNodePos and
 * getEntityPosAtNode let vanilla compute their answer first, then swap in the projected point
 * whenever decayingReality$point finds one for that index. copy gives the new Path its own copy of
 * the projection, truncateNodes trims it to the remaining node count, and replaceNode discards it.
 * Until the setter has been called, every lookup returns the vanilla value.
 */
package net.meldelix.mixin;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.ProjectedPathData;
import net.meldelix.pathfinding.ProjectedPathHolder;
import net.meldelix.pathfinding.ProjectedPoint;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Path.class, priority = 2100)
public class PathProjectionMixin implements ProjectedPathHolder {
    @Unique
    private @Nullable ProjectedPathData decayingReality$projectedPath;

    @Override
    public ProjectedPathData decayingReality$getProjectedPath() {
        return this.decayingReality$projectedPath;
    }

    @Override
    public void decayingReality$setProjectedPath(final ProjectedPathData projectedPath) {
        this.decayingReality$projectedPath = projectedPath;
    }

    /**
     * Injected at RETURN, so vanilla's position is computed and then replaced only when a
     * projected point exists for the index.
     */
    @Inject(method = "getNodePos", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$projectNode(final int index, final CallbackInfoReturnable<BlockPos> cir) {
        final ProjectedPoint point = this.decayingReality$point(index);

        if (point != null) {
            cir.setReturnValue(point.currentBlockPos());
        }
    }

    @Inject(method = "getNextNodePos", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$projectNextNode(final CallbackInfoReturnable<BlockPos> cir) {
        final Path self = (Path) (Object) this;
        // Uses the path's own next-node index, so the projected position follows the same progress
        // counter vanilla advances.
        final ProjectedPoint point = this.decayingReality$point(self.getNextNodeIndex());

        if (point != null) {
            cir.setReturnValue(point.currentBlockPos());
        }
    }

    @Inject(method = "getEntityPosAtNode", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$projectEntityWaypoint(final Entity entity,
                                                       final int index,
                                                       final CallbackInfoReturnable<Vec3> cir) {
        final ProjectedPoint point = this.decayingReality$point(index);

        if (point != null) {
            // The entity is passed on so the projected point computes the waypoint for that
            // particular entity, not a block-derived position.
            cir.setReturnValue(point.currentEntityPos(entity));
        }
    }

    @Inject(method = "copy", at = @At("RETURN"), remap = false)
    private void decayingReality$copyProjection(final CallbackInfoReturnable<Path> cir) {
        if (this.decayingReality$projectedPath != null) {
            ((ProjectedPathHolder) cir.getReturnValue())
                    .decayingReality$setProjectedPath(this.decayingReality$projectedPath.copy());
        }
    }

    @Inject(method = "truncateNodes", at = @At("RETURN"), remap = false)
    private void decayingReality$truncateProjection(final int length, final CallbackInfo ci) {
        if (this.decayingReality$projectedPath != null) {
            // Trims to the node count left after vanilla's truncation, not to the length argument,
            // so the projection's size stays equal to the node list's.
            this.decayingReality$projectedPath.truncate(((Path) (Object) this).getNodeCount());
        }
    }

    @Inject(method = "replaceNode", at = @At("RETURN"), remap = false)
    private void decayingReality$discardProjection(final int index,
                                                   final Node node,
                                                   final CallbackInfo ci) {
        // A replaced node no longer matches its projected point, so the whole projection is dropped.
        this.decayingReality$projectedPath = null;
    }

    /**
     * Returns null when the feature is off, no projection is set, or the index falls outside the
     * valid point range. For example, with 5 points, index 5 gives null and the caller keeps
     * vanilla's value. The size check is what keeps pointAt within range.
     */
    @Unique
    private @Nullable ProjectedPoint decayingReality$point(final int index) {
        if (
                !DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)
                        || this.decayingReality$projectedPath == null
                        || index < 0
                        || index >= this.decayingReality$projectedPath.points().size()
        ) {
            return null;
        }

        return this.decayingReality$projectedPath.pointAt(index);
    }
}
