// Stand-in for Minecraft's NaturalSpawner: the world's natural spawn pass (packs of the level's spawn list at a
// random surface column of the chunk) and the statics it is built from.
package net.minecraft.world.level;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class NaturalSpawner {
    public static void spawnCategoryForChunk(MobCategory category, ServerLevel level, LevelChunk chunk, SpawnPredicate filter,
                                             AfterSpawnCallback callback) {
        ChunkPos chunkPos = chunk.getPos();
        RandomSource random = level.random;
        // Minecraft picks a random height up to the surface here, not the surface itself.
        BlockPos origin = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE,
                new BlockPos(chunkPos.getMinBlockX() + random.nextInt(16), 0, chunkPos.getMinBlockZ() + random.nextInt(16)));
        if (origin.getY() <= level.getMinBuildHeight()) {
            return;
        }
        int spawned = 0;
        for (int pack = 0; pack < 3; pack++) {
            int x = origin.getX(), z = origin.getZ(), packSize = 4, inPack = 0;
            MobSpawnSettings.SpawnerData data = null;
            for (int attempt = 0; attempt < packSize; attempt++) {
                x += random.nextInt(6) - random.nextInt(6);
                z += random.nextInt(6) - random.nextInt(6);
                BlockPos pos = new BlockPos(x, origin.getY(), z);
                Vec3 feet = new Vec3(x + 0.5D, pos.getY(), z + 0.5D);
                Player player = level.getNearestPlayer(feet.x, feet.y, feet.z, -1.0D, false);
                double distance = player == null ? 0.0D : player.distanceToSqr(feet);
                if (player == null || distance <= 24.0D * 24.0D
                        || level.getSharedSpawnPos().closerToCenterThan(feet, 24.0D)
                        || !new ChunkPos(pos).equals(chunkPos) && !level.isNaturalSpawningAllowed(pos)) {
                    continue;
                }
                if (data == null) {
                    Optional<MobSpawnSettings.SpawnerData> picked = getRandomSpawnMobAt(level, level.structureManager(),
                            level.getChunkSource().getGenerator(), category, random, pos);
                    if (picked.isEmpty()) {
                        break;
                    }
                    data = picked.get();
                    packSize = data.minCount + random.nextInt(1 + data.maxCount - data.minCount);
                }
                EntityType<?> type = data.type;
                if (!type.canSummon() || !level.getWorldBorder().isWithinBounds(pos)
                        || !SpawnPlacements.getPlacementType(type).isSpawnPositionOk(level, pos, type)
                        || !canSpawnMobAt(level, level.structureManager(), level.getChunkSource().getGenerator(), category, data, pos)
                        || !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)
                        || !filter.test(type, pos, chunk) || !level.noCollision(type.getSpawnAABB(feet.x, feet.y, feet.z))) {
                    continue;
                }
                Mob mob = getMobForSpawn(level, type);
                if (mob == null) {
                    return;
                }
                mob.moveTo(feet.x, feet.y, feet.z, random.nextFloat() * 360.0F, 0.0F);
                if (isValidPositionForMob(level, mob, distance)) {
                    mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.NATURAL, null);
                    level.addFreshEntityWithPassengers(mob);
                    callback.run(mob, chunk);
                    if (++spawned >= EventHooks.getMaxSpawnClusterSize(mob)) {
                        return;
                    }
                    if (mob.isMaxGroupSizeReached(++inPack)) {
                        break;
                    }
                }
            }
        }
    }

    // A weighted pick from the level's list for the category.
    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level, StructureManager structureManager,
            ChunkGenerator generator, MobCategory category, RandomSource random, BlockPos pos) {
        // Reads the level's list and ignores structures, generator and position, whereas Minecraft
        // asks the generator for the mobs at the position.
        List<MobSpawnSettings.SpawnerData> list = level.spawnList(category);
        int total = list.stream().mapToInt(data -> data.weight).sum();
        int pick = total > 0 ? random.nextInt(total) : 0;
        for (MobSpawnSettings.SpawnerData data : list) {
            if ((pick -= data.weight) < 0) {
                return Optional.of(data);
            }
        }
        return Optional.empty();
    }

    private static boolean canSpawnMobAt(ServerLevel level, StructureManager structureManager, ChunkGenerator generator,
                                         MobCategory category, MobSpawnSettings.SpawnerData data, BlockPos pos) {
        // Structures and position are ignored, whereas Minecraft rechecks the list found at the
        // position.
        return level.spawnList(category).contains(data);
    }

    private static Mob getMobForSpawn(ServerLevel level, EntityType<?> type) { return type.create(level) instanceof Mob mob ? mob : null; }

    // Beyond the despawn distance only mobs that may live far from players stay; none may overlap blocks.
    private static boolean isValidPositionForMob(ServerLevel level, Mob mob, double distance) {
        // Minecraft instead asks the mob whether it would despawn at this distance, then runs its
        // spawn rules and obstruction check rather than a collision test.
        int despawn = mob.getType().getCategory().getDespawnDistance();
        return (distance <= (double) despawn * despawn || mob.getType().canSpawnFarFromPlayer()) && level.noCollision(mob);
    }

    public static boolean isValidEmptySpawnBlock(BlockGetter level, BlockPos pos, BlockState state, FluidState fluid,
                                                 EntityType<?> type) {
        // Minecraft rejects only full collision cubes, and also signal sources, blocks tagged
        // against spawning inside and blocks dangerous to the type.
        return state.getCollisionShape(level, pos).isEmpty() && fluid.isEmpty();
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
