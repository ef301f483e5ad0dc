// Stand-in for Minecraft's GroundPathNavigation: walking mobs path to the ground under (or the first free
// block over) the block they are sent to.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.jetbrains.annotations.Nullable;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override
    @Nullable
    public Path createPath(BlockPos pos, int accuracy) {
        BlockPos target = pos;
        if (level.getBlockState(target).isAir()) {
            while (target.getY() > level.getMinBuildHeight() && level.getBlockState(target.below()).isAir()) {
                target = target.below();
            }
        } else {
            // Climbs past any non-air block; the game stops at the first non-solid one.
            while (target.getY() < level.getMaxBuildHeight() && !level.getBlockState(target).isAir()) {
                target = target.above();
            }
        }
        return super.createPath(target, accuracy);
    }

    @Override
    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(entity.blockPosition(), accuracy); }
}
