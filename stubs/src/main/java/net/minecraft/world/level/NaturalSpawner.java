// Stand-in for Minecraft's NaturalSpawner: the world's natural spawn pass and the statics it is built from.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static void spawnCategoryForChunk(MobCategory category, ServerLevel level, LevelChunk chunk, SpawnPredicate filter,
                                             AfterSpawnCallback callback) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level, StructureManager structureManager,
            ChunkGenerator generator, MobCategory category, RandomSource random, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    private static boolean canSpawnMobAt(ServerLevel level, StructureManager structureManager, ChunkGenerator generator,
                                         MobCategory category, MobSpawnSettings.SpawnerData data, BlockPos pos) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    private static Mob getMobForSpawn(ServerLevel level, EntityType<?> type) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    private static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distance) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid,
                                                 EntityType<?> type) {
        throw new UnsupportedOperationException("stand-in: J7");
    }

    @FunctionalInterface
    public interface SpawnPredicate {
        boolean test(EntityType<?> type, BlockPos pos, LevelChunk chunk);
    }

    @FunctionalInterface
    public interface AfterSpawnCallback {
        void run(Mob mob, LevelChunk chunk);
    }
}
