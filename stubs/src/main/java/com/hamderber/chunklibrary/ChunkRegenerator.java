// Stand-in for Chunk Library's ChunkRegenerator: queues chunks to regenerate when they next load.
package com.hamderber.chunklibrary;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public final class ChunkRegenerator {
    private static final Map<ServerLevel, Set<ChunkPos>> QUEUES = new WeakHashMap<>();

    public static synchronized void regenerateChunk(ServerLevel level, ChunkPos chunkPos) {
        QUEUES.computeIfAbsent(level, key -> new LinkedHashSet<>()).add(chunkPos);
    }

    public static synchronized Set<ChunkPos> getQueue(ServerLevel level) {
        return Set.copyOf(QUEUES.getOrDefault(level, Set.of()));
    }
}
