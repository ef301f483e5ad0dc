// Stand-in for Sable's sub-level helper (Sable.HELPER).
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SubLevelHelper {
    // The sub-level whose plot holds the block, if any.
    @Nullable
    public SubLevel getContaining(Level level, BlockPos pos) {
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (subLevel.getPlot().contains(pos)) {
                return subLevel;
            }
        }
        return null;
    }

    @Nullable
    public SubLevel getTrackingSubLevel(Entity entity) {
        return ((EntityMovementExtension) entity).sable$getTrackingSubLevel();
    }

    /**
     * Asks fn about the origin (in originSubLevel's plot space when that is not null, else in the world):
     * first in its own space when checkOrigin, then, with the origin taken to the world, the world block when
     * the origin was in a sub-level, and the local block of every other sub-level whose world box holds it.
     * Returns the first non-null answer.
     */
    @Nullable
    public <T> T runIncludingSubLevels(Level level, Vec3 origin, boolean checkOrigin, @Nullable SubLevel originSubLevel,
                                       BiFunction<SubLevel, BlockPos, T> fn) {
        if (checkOrigin) {
            T result = fn.apply(originSubLevel, BlockPos.containing(origin));
            if (result != null) {
                return result;
            }
        }
        Vec3 world = originSubLevel == null ? origin : originSubLevel.logicalPose().transformPosition(origin);
        if (originSubLevel != null) {
            T result = fn.apply(null, BlockPos.containing(world));
            if (result != null) {
                return result;
            }
        }
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (subLevel != originSubLevel && subLevel.boundingBox().contains(world.x, world.y, world.z)) {
                T result = fn.apply(subLevel, BlockPos.containing(subLevel.logicalPose().transformPositionInverse(world)));
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }
}
