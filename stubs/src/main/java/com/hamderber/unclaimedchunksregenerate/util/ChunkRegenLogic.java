// Stand-in for Unclaimed Chunks Regenerate's ChunkRegenLogic: whether a chunk is claimed and may regenerate.
package com.hamderber.unclaimedchunksregenerate.util;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ChunkRegenLogic {
    private ChunkRegenLogic() {
    }

    public static boolean isChunkClaimed(ServerLevel level, ResourceKey<Level> dimension, ChunkPos chunkPos) {
        throw new UnsupportedOperationException("stand-in: J10");
    }

    public static boolean shouldRegenerate(ServerLevel level, String dimensionId, ChunkPos chunkPos) {
        throw new UnsupportedOperationException("stand-in: J10");
    }
}
