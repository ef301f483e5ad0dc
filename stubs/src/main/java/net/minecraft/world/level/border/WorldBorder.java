// Stand-in for Minecraft's WorldBorder: the default square of 59,999,968 blocks around 0, 0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF = 2.9999984E7D;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF && pos.getX() < HALF && pos.getZ() + 1 > -HALF && pos.getZ() < HALF;
    }
}
