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
        return SubLevelContainer.getContainer(level).getAllSubLevels().stream().filter(subLevel -> subLevel.getPlot().contains(pos))
                .findFirst().orElse(null);
    }

    @Nullable
    public SubLevel getTrackingSubLevel(Entity entity) { return ((EntityMovementExtension) entity).sable$getTrackingSubLevel(); }

    // Asks fn about the origin (in originSubLevel's plot space when that is not null, else in the world): in its
    // own space when checkOrigin, then, taken to the world, the world block when the origin was in a sub-level, and
    // the local block of every other sub-level whose world box holds it. Returns the first non-null answer.
    @Nullable
    public <T> T runIncludingSubLevels(Level level, Vec3 origin, boolean checkOrigin, @Nullable SubLevel originSubLevel,
                                       BiFunction<SubLevel, BlockPos, T> fn) {
        T result = checkOrigin ? fn.apply(originSubLevel, BlockPos.containing(origin)) : null;
        Vec3 world = originSubLevel == null ? origin : originSubLevel.logicalPose().transformPosition(origin);
        if (result == null && originSubLevel != null) {
            result = fn.apply(null, BlockPos.containing(world));
        }
        for (SubLevel subLevel : SubLevelContainer.getContainer(level).getAllSubLevels()) {
            if (result == null && subLevel != originSubLevel && subLevel.boundingBox().contains(world.x, world.y, world.z)) {
                result = fn.apply(subLevel, BlockPos.containing(subLevel.logicalPose().transformPositionInverse(world)));
            }
        }
        return result;
    }
}
