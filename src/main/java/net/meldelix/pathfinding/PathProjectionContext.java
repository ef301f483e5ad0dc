/*
 * Keeps a per-thread stack of captures so that block and fluid lookups made while a mob's path is
 * searched can be answered from Sable sublevels and remembered. A caller opens a capture with
 * begin, routes its queries through projectedBlock and projectedFluid, and closes it with end.
 * Those two methods record each world position that resolved to a sublevel block into the top
 * capture for that level. While the capture is open, traversalCost uses these correspondences to
 * price or forbid steps between surfaces, and attach turns a finished path into ProjectedPathData
 * stored on the Path.
 */
package net.meldelix.pathfinding;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class PathProjectionContext {
    /**
     * Each thread has its own deque, so path searches on different threads never see each other's
     * captures; the head of the deque is the innermost open capture.
     */
    private static final ThreadLocal<ArrayDeque<Capture>> CAPTURES = ThreadLocal.withInitial(ArrayDeque::new);

    private PathProjectionContext() {
    }

    // Start a capture for the current thread and push it onto the capture stack.
    public static Capture begin(Level level, Mob mob) {
        Capture capture = new Capture(level, mob);
        CAPTURES.get().push(capture);
        return capture;
    }

    public static void end(Capture capture) {
        ArrayDeque<Capture> captures = CAPTURES.get();
        // The usual case is ending the innermost capture; a capture ended out of order is removed
        // from wherever it sits, and one not present leaves the deque unchanged.
        if (!captures.isEmpty() && captures.peek() == capture) {
            captures.pop();
        } else {
            captures.remove(capture);
        }
        if (captures.isEmpty()) {
            // Dropping the thread-local once nothing is open keeps no empty deque around; the next
            // get() creates a fresh one.
            CAPTURES.remove();
        }
    }

    public static @Nullable Capture current(Level level) {
        ArrayDeque<Capture> captures = CAPTURES.get();
        // Only the innermost capture is considered, and only if it was opened for this exact Level
        // instance; a matching capture further down the stack is not searched.
        return !captures.isEmpty() && captures.peek().level == level ? captures.peek() : null;

    }

    public static @Nullable Capture current() {
        ArrayDeque<Capture> captures = CAPTURES.get();
        return captures.isEmpty() ? null : captures.peek();
    }

    // Resolve a static-world block position through sable loaded/inclusive sublevel space.
    // If it hits, record the world-node -> sublevel-local correspondence
    public static @Nullable BlockState projectedBlock(Level level, BlockPos queryPos) {
        // The callback turns air into null, so only a non-air block found at a local position can
        // become a candidate; the candidate keeps the sublevel and local position for recording.
        Candidate<BlockState> candidate = Sable.HELPER.runIncludingSubLevels(
                level,
                queryPos.getCenter(),
                false,
                Sable.HELPER.getContaining(level, queryPos),
                (subLevel, localPos) -> {
                    BlockState state = level.getBlockState(localPos);
                    return state.isAir() ? null : new Candidate<>(subLevel, localPos, state);
                }
        );
        // No candidate means nothing is returned and nothing is recorded.
        if (candidate == null) {
            return null;
        }

        Capture capture = current(level);
        // Recording needs both an open capture for this level and a hit that came from a sublevel;
        // static-world hits only return their state.
        if (capture != null && candidate.subLevel() != null) {
            capture.record(queryPos, candidate.subLevel(), candidate.localPos());
        }
        return candidate.value();
    }

    // Fluids need the same projection as blocks.
    public static @Nullable FluidState projectedFluid(Level level, BlockPos queryPos) {
        // Same flow as projectedBlock, with empty fluids playing the part of air.
        Candidate<FluidState> candidate = Sable.HELPER.runIncludingSubLevels(
                level,
                queryPos.getCenter(),
                false,
                Sable.HELPER.getContaining(level, queryPos),
                (subLevel, localPos) -> {
                    FluidState state = level.getFluidState(localPos);
                    return state.isEmpty() ? null : new Candidate<>(subLevel, localPos, state);
                }
        );
        if (candidate == null) {
            return null;
        }

        Capture capture = current(level);
        if (capture != null && candidate.subLevel() != null) {
            capture.record(queryPos, candidate.subLevel(), candidate.localPos());
        }
        return candidate.value();
    }

    /**
     * Bundles the answering sublevel, the local position used there and the state found, so one
     * lookup can both return the state and feed record.
     */
    private record Candidate<T>(@Nullable SubLevel subLevel, BlockPos localPos, T value) {
    }

    public static final class Capture {
        private final Level level;
        private final Mob mob;
        /**
         * Maps immutable world query positions to their sublevel projection in insertion order;
         * putIfAbsent keeps the first projection found for a position.
         */
        private final Map<BlockPos, ProjectedPoint> correspondences = new LinkedHashMap<>();

        private Capture(Level level, Mob mob) {
            this.level = level;
            this.mob = mob;
        }

        // Only record positions outside any sublevel whose projected sublevel block
        // lies within 16 blocks of the queried position.
        private void record(BlockPos queryPos, SubLevel subLevel, BlockPos localPos) {
            // World positions already inside a sublevel are left out, so only static-world nodes
            // get a mapping.
            if (Sable.HELPER.getContaining(level, queryPos) != null) {
                return;
            }

            Vec3 projected = subLevel.logicalPose().transformPosition(localPos.getCenter());
            // Squared distances avoid a square root: a projected centre 10 blocks away
            // horizontally and 13 vertically gives 100 + 169 = 269, above 256, so it is dropped.
            if (projected.distanceToSqr(queryPos.getCenter()) > 16.0D * 16.0D) {
                return;
            }

            // The key must be immutable, because a mutable position changed after insertion would
            // break later lookups.
            this.correspondences.putIfAbsent(queryPos.immutable(), ProjectedPoint.subLevel(queryPos, subLevel, localPos));
        }

        /**
         * Both nodes are resolved to surfaces first; equal ids, including both null for two
         * static-world nodes, keep the vanilla cost unchanged.
         */
        public float traversalCost(Node from, Node to, float vanillaDistance) {
            ProjectedPoint fromPoint = resolveNodeSurface(from.asBlockPos());
            ProjectedPoint toPoint = resolveNodeSurface(to.asBlockPos());
            UUID fromId = fromPoint.subLevelId();
            UUID toId = toPoint.subLevelId();
            if (Objects.equals(fromId, toId)) {
                return vanillaDistance;
            }

            // Crossing between surfaces is judged on the current world positions of mob-sized
            // waypoints, so a moving sublevel changes the result between calls.
            Vec3 start = fromPoint.currentEntityPos(this.mob);
            Vec3 end = toPoint.currentEntityPos(this.mob);
            double yDiff = end.y - start.y;
            double dx = end.x - start.x;
            double dz = end.z - start.z;
            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // The step limit is at least 1.125 plus 0.05: a mob with maxUpStep 0.6 gets 1.175, one
            // with 1.5 gets 1.55.
            double stepHeight = Math.max(1.125D, this.mob.maxUpStep()) + 0.05D;
            // Only upward rises are limited, so drops of any height pass; a rise or horizontal gap
            // past the limit makes the step unusable.
            if (yDiff > stepHeight || horizontalDistance > 1.75D) {
                return Float.POSITIVE_INFINITY;
            }

            // The cost never falls below the vanilla distance, but grows when the real gap between
            // the two surfaces is longer.
            return Math.max(vanillaDistance, (float) start.distanceTo(end));
        }

        // Project vanilla path nodes through sublevels using the corresponding world nodes
        private ProjectedPoint resolveNodeSurface(BlockPos worldNode) {
            // A recorded projection for the node itself wins; otherwise a recorded solid one block
            // below is used to place the node on top of it.
            ProjectedPoint direct = this.correspondences.get(worldNode);
            if (direct != null && direct.isProjected()) {
                return direct;
            }
            ProjectedPoint below = this.correspondences.get(worldNode.below());
            if (below == null) {
                return ProjectedPoint.world(worldNode);
            }

            // A feet-standable static node above a projected solid is the standable surface on the sublevel.
            return ProjectedPoint.subLevel(worldNode, below.subLevel(), below.localPos().above());
        }

        public void attach(Path path) {
            // Nothing is attached for a null path, a path with fewer than two nodes (no edge), or
            // a capture that recorded nothing.
            if (path == null || path.getNodeCount() < 2 || this.correspondences.isEmpty()) {
                return;
            }
            // Skip paths that have any node inside a sublevel.
            for (int i = 0; i < path.getNodeCount(); i++) {
                if (Sable.HELPER.getContaining(this.level, path.getNodePos(i)) != null) {
                    return;
                }
            }

            // Every node is resolved, and the path only gets data if at least one of them lands on
            // a sublevel.
            List<ProjectedPoint> points = new ArrayList<>(path.getNodeCount());
            boolean projected = false;
            for (int i = 0; i < path.getNodeCount(); i++) {
                ProjectedPoint point = this.resolveNodeSurface(path.getNodePos(i));
                projected |= point.isProjected();
                points.add(point);
            }

            if (!projected) {
                return;
            }

            // Edges are consecutive pairs sharing the point objects: five points give four edges,
            // edge i running from point i to point i+1; the cast below needs Path to implement
            // ProjectedPathHolder.
            List<ProjectedEdge> edges = new ArrayList<>(points.size() - 1);
            for (int i = 0; i + 1 < points.size(); i++) {
                edges.add(new ProjectedEdge(points.get(i), points.get(i + 1)));
            }
            ((ProjectedPathHolder) path).decayingReality$setProjectedPath(new ProjectedPathData(points, edges));
        }
    }
}
