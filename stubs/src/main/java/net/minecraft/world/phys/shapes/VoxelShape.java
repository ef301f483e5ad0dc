// Stand-in for Minecraft's VoxelShape: a block's collision boxes in block-local coordinates.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public record VoxelShape(List<AABB> toAabbs) {
    public boolean isEmpty() { return toAabbs.isEmpty(); }

    public double max(Direction.Axis axis) {
        return toAabbs.stream().mapToDouble(box -> axis.choose(box.maxX, box.maxY, box.maxZ)).max().orElse(Double.NEGATIVE_INFINITY);
    }
}
