// Stand-in for Minecraft's SpawnPlacements: each mob kind's placement type and spawn rule.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

public final class SpawnPlacements {
    private SpawnPlacements() {
    }

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    public static boolean checkSpawnRules(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos,
                                          RandomSource random) {
        throw new UnsupportedOperationException("stand-in: J7");
    }
}
