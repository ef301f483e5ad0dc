// Stand-in for Minecraft's BlockState: the block's one state and the questions the game asks of it.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock) {
    public boolean is(Block other) { return getBlock == other; }
    public boolean isAir() { return getBlock == Blocks.AIR; }
    public FluidState getFluidState() { return getBlock.getFluid().defaultFluidState(); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getBlock.getCollisionShape(); }
    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return getBlock.isSolid(); }
    /**
     * Ignores the type, whereas in Minecraft some blocks admit only certain types, as leaves do
     * ocelots and parrots.
     */
    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) { return getBlock.isSolid(); }
    @Override
    public String toString() { return getBlock.getId().toString(); }
}
