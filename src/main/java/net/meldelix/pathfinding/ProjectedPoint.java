/*
 * Describes one path node either as a plain world block or as a block in a sublevel's local space
 * together with that sublevel, and converts it to current world coordinates. isProjected decides
 * every conversion: world points return their stored position unchanged, while projected ones pass
 * local coordinates through the sublevel's logical pose, so their result follows the sublevel as
 * it moves.
 */
package net.meldelix.pathfinding;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public record ProjectedPoint(BlockPos originalWorld, UUID subLevelId, BlockPos localPos, SubLevel subLevel) {
    public static ProjectedPoint world(BlockPos pos) {
        return new ProjectedPoint(pos.immutable(), null, null, null);
    }

    public static ProjectedPoint subLevel(BlockPos originalWorld, SubLevel subLevel, BlockPos localPos) {
        return new ProjectedPoint(originalWorld.immutable(), subLevel.getUniqueId(), localPos.immutable(), subLevel);
    }

    public boolean isProjected() {
        return this.subLevelId != null && this.localPos != null && this.subLevel != null;
    }

    public BlockPos currentBlockPos() {
        if (!isProjected()) {
            return this.originalWorld;
        }
        return BlockPos.containing(this.subLevel.logicalPose().transformPosition(this.localPos.getCenter()));
    }

    public Vec3 nodeCenter() {
        if (!isProjected()) {
            return this.originalWorld.getCenter();
        }
        return this.subLevel.logicalPose().transformPosition(this.localPos.getCenter());
    }

    public Vec3 currentEntityPos(Entity entity) {
        // Width plus one is truncated before halving: a 0.6-wide mob gets 0.5, a block centre, and
        // a 1.4-wide mob gets 1.0.
        double bbWidthSize = (int) (entity.getBbWidth() + 1.0F) * 0.5D;
        return this.currentWaypoint(bbWidthSize);
    }

    public Vec3 currentWaypoint(double xzOffset) {
        BlockPos base = isProjected() ? this.localPos : this.originalWorld;

        // The offset is added from the block's corner on x and z, while y stays at the block's
        // bottom.
        Vec3 localWaypoint = new Vec3(
                base.getX() + xzOffset,
                base.getY(),
                base.getZ() + xzOffset
        );

        if (!isProjected()) {
            return localWaypoint;
        }

        return this.subLevel.logicalPose().transformPosition(localWaypoint);
    }
}
