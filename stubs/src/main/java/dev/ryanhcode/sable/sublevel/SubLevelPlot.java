// Stand-in for Sable's plot: a set-aside square of chunks far from play whose blocks, kept in the level at
// their own (local) coordinates, make up one sub-level.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class SubLevelPlot {
    // Plots start 16 million blocks out along x, each 32 chunks square.
    public static final int FIRST_CHUNK_X = 1_000_000;
    private static final int SIZE_CHUNKS = 32;
    private final Level level;
    private final int minChunkX;

    public SubLevelPlot(Level level, int index) {
        this.level = level;
        this.minChunkX = FIRST_CHUNK_X + index * SIZE_CHUNKS;
    }

    public static boolean inPlotArea(ChunkPos chunk) { return chunk.x >= FIRST_CHUNK_X; }

    public boolean contains(BlockPos pos) {
        int chunkX = pos.getX() >> 4;
        int chunkZ = pos.getZ() >> 4;
        return chunkX >= minChunkX && chunkX < minChunkX + SIZE_CHUNKS && chunkZ >= 0 && chunkZ < SIZE_CHUNKS;
    }

    // The block the plot's builder starts from, in the middle of the plot.
    public BlockPos getCenterBlock() { return new BlockPos((minChunkX + SIZE_CHUNKS / 2) * 16, 64, SIZE_CHUNKS / 2 * 16); }

    // The inclusive bounds of the blocks placed in the plot, in local coordinates.
    public BoundingBox3i getBoundingBox() {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : level.getPlacedBlockPositions()) {
            if (contains(pos)) {
                minX = Math.min(minX, pos.getX());
                minY = Math.min(minY, pos.getY());
                minZ = Math.min(minZ, pos.getZ());
                maxX = Math.max(maxX, pos.getX());
                maxY = Math.max(maxY, pos.getY());
                maxZ = Math.max(maxZ, pos.getZ());
            }
        }
        if (minX == Integer.MAX_VALUE) {
            BlockPos center = getCenterBlock();
            return new BoundingBox3i(center.getX(), center.getY(), center.getZ(), center.getX() - 1, center.getY() - 1, center.getZ() - 1);
        }
        return new BoundingBox3i(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
