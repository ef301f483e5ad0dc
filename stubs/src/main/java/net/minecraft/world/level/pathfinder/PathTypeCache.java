// Stand-in for Minecraft's PathTypeCache: a level-wide cache of each position's walkability, dropped where a
// block changes.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;

public class PathTypeCache {
    private final Map<BlockPos, Boolean> standable = new HashMap<>();

    public boolean getOrCompute(BlockPos pos, Supplier<Boolean> compute) {
        return standable.computeIfAbsent(pos.immutable(), ignored -> compute.get());
    }

    public void invalidate(BlockPos pos) {
        // Entries up to two blocks away are dropped; Minecraft's cache drops only the changed
        // position.
        standable.keySet().removeIf(cached -> cached.distManhattan(pos) <= 2);
    }
}
