// Stand-in for Minecraft's SpawnPlacementTypes: on the ground (a floor that lets the kind spawn, room for
// feet and head), or anywhere.
package net.minecraft.world.entity;

import net.minecraft.world.level.NaturalSpawner;

public interface SpawnPlacementTypes {
    /**
     * The game also requires the position to be inside the world border.
     */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type)
            && NaturalSpawner.isValidEmptySpawnBlock(level, pos, level.getBlockState(pos), level.getFluidState(pos), type)
            && NaturalSpawner.isValidEmptySpawnBlock(level, pos.above(), level.getBlockState(pos.above()),
                    level.getFluidState(pos.above()), type);
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
