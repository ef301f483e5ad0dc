// Stand-in for Minecraft's SpawnPlacementTypes: on the ground, or anywhere.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = (level, pos, type) -> {
        throw new UnsupportedOperationException("stand-in: J7");
    };
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
