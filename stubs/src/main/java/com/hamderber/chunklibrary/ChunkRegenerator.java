// Stand-in for Chunk Library's ChunkRegenerator: queues chunks to regenerate when they next load.
package com.hamderber.chunklibrary;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ChunkRegenerator {
    private ChunkRegenerator() {
    }

    public static void regenerateChunk(ServerLevel level, ChunkPos chunkPos) {
        throw new UnsupportedOperationException("stand-in: J10");
    }
}
