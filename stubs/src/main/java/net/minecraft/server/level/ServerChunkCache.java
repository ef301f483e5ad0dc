// Stand-in for Minecraft's ServerChunkCache: what the natural spawner asks for the chunk generator.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

public record ServerChunkCache(ChunkGenerator getGenerator) {
}
