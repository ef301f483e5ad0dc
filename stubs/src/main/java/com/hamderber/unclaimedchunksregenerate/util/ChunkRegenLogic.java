// Stand-in for Unclaimed Chunks Regenerate's ChunkRegenLogic: whether a chunk is claimed and may regenerate.
package com.hamderber.unclaimedchunksregenerate.util;

import com.hamderber.chunklibrary.data.ChunkData;
import com.hamderber.unclaimedchunksregenerate.config.Config;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ChunkRegenLogic {
    // Without a claim mod nobody can say who owns a chunk, so it counts as claimed; no claim mod stands in here,
    // so with one installed no chunk is claimed.
    public static boolean isChunkClaimed(ServerLevel level, ResourceKey<Level> dimension, ChunkPos chunkPos) {
        return ModListener.noChunkClaimModsInstalled();
    }

    public static boolean shouldRegenerate(ServerLevel level, String dimensionId, ChunkPos chunkPos) {
        return Config.isDimensionAllowed(dimensionId) && ChunkData.get(level).isTracked(dimensionId, chunkPos)
                && !isChunkClaimed(level, level.dimension(), chunkPos);
    }
}
