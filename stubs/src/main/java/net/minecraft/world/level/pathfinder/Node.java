// Stand-in for Minecraft's path Node: a block position in a path search.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;

public class Node {
    public final int x;
    public final int y;
    public final int z;

    public Node(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos asBlockPos() { return new BlockPos(x, y, z); }

    public float distanceTo(Node other) {
        float dx = other.x - x, dy = other.y - y, dz = other.z - z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object other) { return other instanceof Node node && node.x == x && node.y == y && node.z == z; }
    /**
     * Minecraft's Node hashes its coordinates with its own packing, not BlockPos's.
     */
    @Override
    public int hashCode() { return asBlockPos().hashCode(); }
}
