/*
 * Exposes four static NaturalSpawner methods so that code outside that class can call them
 * directly. One returns an optional spawner entry for a category and position, one creates a Mob
 * for an entity type, and two are boolean checks taking a position or a distance. Mixin supplies
 * the real bodies when it applies the invoker. With remap = false, the target names are used
 * exactly as written.
 */
package net.meldelix.mixin;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(NaturalSpawner.class)
public interface NaturalSpawnerInvoker {
    @Invoker(value = "getRandomSpawnMobAt", remap = false)
    static Optional<MobSpawnSettings.SpawnerData> decayingReality$getRandomSpawnMobAt(
            ServerLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            MobCategory category,
            RandomSource random,
            BlockPos pos) {
        // Never runs once the invoker is applied. Reaching it means the mixin was not applied.
        throw new AssertionError();
    }

    @Invoker(value = "canSpawnMobAt", remap = false)
    static boolean decayingReality$canSpawnMobAt(
            ServerLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            MobCategory category,
            MobSpawnSettings.SpawnerData spawnerData,
            BlockPos pos) {
        throw new AssertionError();
    }

    @Invoker(value = "getMobForSpawn", remap = false)
    static Mob decayingReality$getMobForSpawn(ServerLevel level, EntityType<?> entityType) {
        throw new AssertionError();
    }

    @Invoker(value = "isValidPositionForMob", remap = false)
    static boolean decayingReality$isValidPositionForMob(ServerLevel level, Mob mob, double distance) {
        throw new AssertionError();
    }
}
