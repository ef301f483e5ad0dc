// Stand-in for Minecraft's ChunkGenerator: the stand-in levels generate nothing; spawn lists live on the level.
package net.minecraft.world.level.chunk;

public class ChunkGenerator {
}
