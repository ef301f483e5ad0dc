// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level (its blocks stay in the level's map).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public record LevelChunk(ChunkPos getPos) {
}
