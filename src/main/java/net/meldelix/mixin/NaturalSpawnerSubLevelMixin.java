/*
 * Wraps spawnCategoryForChunk so that, when sub-level natural spawning is enabled,
 * SubLevelNaturalSpawning gets the first chance to handle the category for this chunk.
 */
package net.meldelix.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.SubLevelNaturalSpawning;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(NaturalSpawner.class)
public class NaturalSpawnerSubLevelMixin {
    @WrapMethod(method = "spawnCategoryForChunk")
    private static void decayingReality$includeRestingSubLevels(
            MobCategory category,
            ServerLevel level,
            LevelChunk chunk,
            NaturalSpawner.SpawnPredicate filter,
            NaturalSpawner.AfterSpawnCallback callback,
            Operation<Void> original) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_NATURAL_SPAWNING_ENABLED)) {
            original.call(category, level, chunk, filter, callback);
            return;
        }

        // A true result means that call handled the chunk, and vanilla is skipped. False falls
        // back to the original with the same arguments, so a single call never spawns through
        // both.
        if (!SubLevelNaturalSpawning.trySpawnCategoryForChunk(category, level, chunk, filter, callback)) {
            original.call(category, level, chunk, filter, callback);
        }
    }
}
