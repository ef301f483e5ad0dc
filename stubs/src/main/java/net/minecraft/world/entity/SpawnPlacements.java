// Stand-in for Minecraft's SpawnPlacements: each mob kind's placement type and spawn rule (zombies: on the
// ground, on a floor that lets them spawn, in any difficulty but peaceful; kinds not listed: anywhere).
package net.minecraft.world.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.ServerLevelAccessor;

public final class SpawnPlacements {
    private static final Map<EntityType<?>, SpawnPlacementType> TYPES = Map.of(EntityType.ZOMBIE, SpawnPlacementTypes.ON_GROUND);

    public static SpawnPlacementType getPlacementType(EntityType<?> type) {
        return TYPES.getOrDefault(type, SpawnPlacementTypes.NO_RESTRICTIONS);
    }

    public static boolean checkSpawnRules(EntityType<?> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos,
                                          RandomSource random) {
        // Zombies skip the game's low-light check here.
        return !TYPES.containsKey(type) || level.getLevel().getDifficulty() != Difficulty.PEACEFUL
                && level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), type);
    }
}
