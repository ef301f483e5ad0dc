// Stand-in for Minecraft's PortalShape: the nether portal frame check (a closed vertical rectangle of obsidian
// around air or fire, 2 to 21 wide and 3 to 21 high inside, corners free) and filling it with portal blocks.
package net.minecraft.world.level.portal;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public final class PortalShape {
    private final Level level;
    private final BlockPos bottomLeft;
    private final Direction right;
    private final int width;
    private final int height;

    private PortalShape(Level level, BlockPos bottomLeft, Direction right, int width, int height) {
        this.level = level;
        this.bottomLeft = bottomLeft;
        this.right = right;
        this.width = width;
        this.height = height;
    }

    public static Optional<PortalShape> findEmptyPortalShape(Level level, BlockPos pos) {
        // Minecraft's tries a preferred axis first; this one always tries east, then south.
        return Stream.of(Direction.EAST, Direction.SOUTH).map(right -> find(level, pos, right)).filter(Objects::nonNull).findFirst();
    }

    private static PortalShape find(Level level, BlockPos pos, Direction right) {
        BlockPos bottom = pos;
        while (bottom.getY() > pos.getY() - 20 && isEmpty(level, bottom.below())) {
            bottom = bottom.below();
        }
        int left = extent(level, bottom, right, -1);
        BlockPos bottomLeft = bottom.relative(right, -left);
        int width = left + 1 + extent(level, bottom, right, 1);
        int height = 1 + extent(level, bottomLeft, Direction.UP, 1);
        if (width < 2 || width > 21 || height < 3) {
            return null;
        }
        for (int i = -1; i <= width; i++) {
            for (int j = -1; j <= height; j++) {
                boolean side = i < 0 || i == width;
                boolean end = j < 0 || j == height;
                BlockPos at = bottomLeft.relative(right, i).above(j);
                if (!(side && end) && (side || end ? !level.getBlockState(at).is(Blocks.OBSIDIAN) : !isEmpty(level, at))) {
                    return null;
                }
            }
        }
        return new PortalShape(level, bottomLeft, right, width, height);
    }

    private static int extent(Level level, BlockPos from, Direction step, int sign) {
        int n = 0;
        while (n < 20 && isEmpty(level, from.relative(step, sign * (n + 1)))) {
            n++;
        }
        return n;
    }

    /**
     * Only plain fire counts, not the rest of Minecraft's fire tag, such as soul fire.
     */
    private static boolean isEmpty(Level level, BlockPos pos) { return level.getBlockState(pos).isAir() || level.getBlockState(pos).is(Blocks.FIRE); }

    public void createPortalBlocks() {
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                // The blocks keep the default axis here even for a south-running frame;
                // Minecraft's sets each block's axis to the frame's.
                level.setBlockAndUpdate(bottomLeft.relative(right, i).above(j), Blocks.NETHER_PORTAL.defaultBlockState());
            }
        }
    }
}
