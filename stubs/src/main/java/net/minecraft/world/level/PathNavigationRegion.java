// Stand-in for Minecraft's PathNavigationRegion: the part of a level a path search may read (the search
// stays within it by its range; reads are not clipped).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class PathNavigationRegion implements CollisionGetter {
    protected final Level level;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) { this.level = level; }

    @Override
    public BlockState getBlockState(BlockPos pos) { return level.getBlockState(pos); }
    @Override
    public FluidState getFluidState(BlockPos pos) { return level.getFluidState(pos); }
}
