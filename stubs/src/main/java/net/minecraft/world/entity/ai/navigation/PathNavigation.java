// Stand-in for Minecraft's PathNavigation: asks the path finder for a path within a region around the mob,
// walks the mob along it on each tick, and rebuilds it when told a block on its way changed.
package net.minecraft.world.entity.ai.navigation;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    /**
     * A fixed range for every mob; the game reads it from the mob's follow-range attribute.
     */
    private static final float FOLLOW_RANGE = 16.0F;
    // Blocks a mob walks in one tick at speed 1.
    private static final double WALK_PER_TICK = 0.25D;
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected boolean hasDelayedRecomputation;
    private final PathFinder pathFinder = new PathFinder((int) (FOLLOW_RANGE * 16));
    private BlockPos targetPos;
    private int reachRange;
    private long timeLastRecompute = Long.MIN_VALUE;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    @Nullable
    public Path getPath() { return path; }
    public boolean isDone() { return path == null || path.isDone(); }

    // Rebuilds the path to the last target at most once a second; a request sooner waits for the next tick
    // after that second.
    public void recomputePath() {
        if (level.getGameTime() > timeLastRecompute + 20L) {
            if (targetPos != null) {
                path = null;
                path = createPath(targetPos, reachRange);
                timeLastRecompute = level.getGameTime();
                hasDelayedRecomputation = false;
            }
        } else {
            hasDelayedRecomputation = true;
        }
    }

    @Nullable
    public Path createPath(BlockPos pos, int accuracy) { return createPath(Set.of(pos), 8, false, accuracy); }
    @Nullable
    public Path createPath(Entity entity, int accuracy) { return createPath(Set.of(entity.blockPosition()), 16, true, accuracy); }

    @Nullable
    protected Path createPath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy) {
        if (targets.isEmpty() || mob.getY() < level.getMinBuildHeight()) {
            return null;
        }
        if (path != null && !path.isDone() && targets.contains(targetPos)) {
            return path;
        }
        BlockPos origin = offsetUpward ? mob.blockPosition().above() : mob.blockPosition();
        int radius = (int) (FOLLOW_RANGE + regionOffset);
        PathNavigationRegion region = new PathNavigationRegion(level, origin.offset(-radius, -radius, -radius), origin.offset(radius, radius, radius));
        Path found = pathFinder.findPath(region, mob, targets, FOLLOW_RANGE, accuracy, 1.0F);
        if (found != null && found.getTarget() != null) {
            targetPos = found.getTarget();
            reachRange = accuracy;
        }
        return found;
    }

    public boolean moveTo(double x, double y, double z, double speed) { return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed); }

    public boolean moveTo(Entity entity, double speed) {
        Path found = createPath(entity, 1);
        return found != null && moveTo(found, speed);
    }

    public boolean moveTo(@Nullable Path newPath, double speed) {
        if (newPath == null) {
            path = null;
            return false;
        }
        path = newPath;
        if (isDone() || path.getNodeCount() <= 0) {
            return false;
        }
        speedModifier = speed;
        return true;
    }

    // True when a changed block lies within reach of the rest of the path, measured from the midpoint of the
    // mob and the path's end.
    public boolean shouldRecomputePath(BlockPos pos) {
        if (hasDelayedRecomputation || path == null || path.isDone() || path.getNodeCount() == 0) {
            return false;
        }
        Node end = path.getEndNode();
        Vec3 middle = new Vec3((end.x + mob.getX()) / 2.0D, (end.y + mob.getY()) / 2.0D, (end.z + mob.getZ()) / 2.0D);
        return pos.closerToCenterThan(middle, path.getNodeCount() - path.getNextNodeIndex());
    }

    public void tick() {
        if (hasDelayedRecomputation) {
            recomputePath();
        }
        if (isDone()) {
            return;
        }
        Vec3 waypoint = path.getNextEntityPos(mob);
        double dx = waypoint.x - mob.getX();
        double dz = waypoint.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = WALK_PER_TICK * speedModifier;
        if (distance <= step) {
            mob.setPos(waypoint.x, waypoint.y, waypoint.z);
            path.advance();
        } else {
            // The mob is set straight onto each step of the path; the game steers it through its
            // move control and checks whether it is stuck.
            mob.setPos(mob.getX() + dx / distance * step, waypoint.y, mob.getZ() + dz / distance * step);
        }
    }
}
