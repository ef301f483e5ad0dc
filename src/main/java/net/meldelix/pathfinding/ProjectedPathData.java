/*
 * Holds the resolved points and edges of one Path and decides whether they still match the world.
 * The constructor and copy take snapshots in new lists, and truncate keeps them in step with a
 * shortened path. affectedByStorageChange is a cheap test for one block change inside a sublevel,
 * while invalidDueToSubLevelChanges re-checks remaining edges against current sublevel poses and
 * contents. Both start at the edge leading into the path's next node, skipping edges already
 * walked.
 */
package net.meldelix.pathfinding;

import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public final class ProjectedPathData {
    private final List<ProjectedPoint> points;
    private final List<ProjectedEdge> edges;

    public ProjectedPathData(List<ProjectedPoint> points, List<ProjectedEdge> edges) {
        // New lists let truncate shorten this object without touching the caller's lists; the
        // point and edge records themselves are shared.
        this.points = new ArrayList<>(points);
        this.edges = new ArrayList<>(edges);
    }

    /**
     * Returns the live list, so edits made through it change this object.
     */
    public List<ProjectedPoint> points() {
        return this.points;
    }

    public List<ProjectedEdge> edges() {
        return this.edges;
    }


    /**
     * Index 0 reads the first edge's start, and any index from 1 up to the edge count reads the
     * end of the preceding edge: with 3 points and 2 edges, index 2 gives edges[1].to. Past that
     * it falls back to points, which throws for an index beyond the list.
     */
    public ProjectedPoint pointAt(int nodeIndex) {
        if (nodeIndex > 0 && nodeIndex - 1 < this.edges.size()) {
            return this.edges.get(nodeIndex - 1).to();
        }
        if (nodeIndex < this.edges.size()) {
            return this.edges.get(nodeIndex).from();
        }
        return this.points.get(nodeIndex);
    }

    /**
     * Only the lists are new; both copies share the same point and edge records.
     */
    public ProjectedPathData copy() {
        return new ProjectedPathData(this.points, this.edges);
    }

    // Cut the points and edges down to the given node count.
    public void truncate(int nodeCount) {
        // With 5 points and 4 edges, truncate(3) leaves 3 points and 2 edges; truncate(0) clears
        // both, since edgeCount is clamped at 0.
        if (this.points.size() > nodeCount) {
            this.points.subList(nodeCount, this.points.size()).clear();
        }

        int edgeCount = Math.max(0, nodeCount - 1);
        if (this.edges.size() > edgeCount) {
            this.edges.subList(edgeCount, this.edges.size()).clear();
        }
    }

    // A local block change only invalidates cached edges that touch that sublevel
    // and are within one block of the changed position.
    public boolean affectedByStorageChange(Path path, UUID subLevelId, BlockPos localPos) {
        // nextNodeIndex - 1 is the edge leading into the node still being approached; next index 0
        // clamps to edge 0.
        int firstEdge = Math.max(0, path.getNextNodeIndex() - 1);
        for (int i = firstEdge; i < this.edges.size(); i++) {
            ProjectedEdge edge = this.edges.get(i);
            if (!edge.references(subLevelId)) {
                continue;
            }
            if (nearPoint(edge.from(), subLevelId, localPos) || nearPoint(edge.to(), subLevelId, localPos)) {
                return true;
            }
            // When both ends are on the same sublevel, the straight local line between them is
            // sampled once per block of its largest axis difference: (0,5,0) to (2,5,1) takes 2
            // steps and samples (0,5,0), (1,5,0) and (2,5,1).
            if (subLevelId.equals(edge.from().subLevelId()) && subLevelId.equals(edge.to().subLevelId())) {
                BlockPos from = edge.from().localPos();
                BlockPos to = edge.to().localPos();
                int steps = Math.max(
                        Math.abs(to.getX() - from.getX()),
                        Math.max(Math.abs(to.getY() - from.getY()), Math.abs(to.getZ() - from.getZ()))
                );
                for (int step = 0; step <= steps; step++) {
                    double fraction = steps == 0 ? 0.0D : (double) step / steps;
                    BlockPos sample = BlockPos.containing(
                            from.getX() + (to.getX() - from.getX()) * fraction,
                            from.getY() + (to.getY() - from.getY()) * fraction,
                            from.getZ() + (to.getZ() - from.getZ()) * fraction
                    );
                    // A sample or the block under it within Manhattan distance 1 of the change,
                    // meaning the block itself or one of its six neighbours, marks the path
                    // affected.
                    if (sample.distManhattan(localPos) <= 1 || sample.below().distManhattan(localPos) <= 1) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Points on other sublevels or in the static world never match; otherwise the point or its
     * supporting block below must touch the changed position.
     */
    private static boolean nearPoint(ProjectedPoint point, UUID subLevelId, BlockPos localPos) {
        return subLevelId.equals(point.subLevelId())
                && (point.localPos().distManhattan(localPos) <= 1
                || point.localPos().below().distManhattan(localPos) <= 1);
    }

    // Checks the remaining edges against the current sublevel state.
    // skips nodes the mob already passed.
    public boolean invalidDueToSubLevelChanges(Level level, Path path) {
        int firstEdge = Math.max(0, path.getNextNodeIndex() - 1);
        for (int i = firstEdge; i < this.edges.size(); i++) {
            ProjectedEdge edge = this.edges.get(i);
            ProjectedPoint from = edge.from();
            ProjectedPoint to = edge.to();
            // A removed sublevel under any projected endpoint invalidates the path at once.
            if (from.isProjected() && from.subLevel().isRemoved() || to.isProjected() && to.subLevel().isRemoved()) {
                return true;
            }

            boolean fromProjected = from.isProjected();
            boolean toProjected = to.isProjected();
            // An edge between two static-world nodes breaks as soon as any path-relevant sublevel
            // content moves onto the line between their original centres.
            if (!fromProjected && !toProjected) {
                if (samplesUnexpectedSubLevel(level, from.originalWorld().getCenter(), to.originalWorld().getCenter(), null, true)) {
                    return true;
                }
            } else if (fromProjected != toProjected) {
                ProjectedPoint projected = fromProjected ? from : to;
                if (projected.currentBlockPos().distManhattan(projected.originalWorld()) > 1) {
                    return true;
                }
            } else if (!from.subLevelId().equals(to.subLevelId())) {
                // Two different sublevels. Fine while both endpoints stayed where they were cached.
                if (from.currentBlockPos().distManhattan(from.originalWorld()) > 1
                        || to.currentBlockPos().distManhattan(to.originalWorld()) > 1) {
                    return true;
                }
            } else if (samplesUnexpectedSubLevel(level, from.nodeCenter(), to.nodeCenter(), from.subLevelId(), false)) {
                // Same sublevel: every sample must still hit that sublevel.
                return true;
            }
        }
        return false;
    }

    // True if samples along the edge from a to b hit path-relevant sublevel blocks unexpectedly.
    // plainEdge      -> any sublevel hit at all is unexpected.
    // expected=id    -> a missing hit or a hit on a sublevel other than id
    private static boolean samplesUnexpectedSubLevel(Level level, Vec3 a, Vec3 b, UUID expected, boolean plainEdge) {
        // Samples fall about every half block with both ends included: a distance of 1.0 gives 2
        // steps and 3 samples, and a zero distance still gives 1 step.
        int steps = Math.max(1, (int) Math.ceil(a.distanceTo(b) * 2.0D));
        for (int step = 0; step <= steps; step++) {
            Vec3 query = a.lerp(b, (double) step / steps);
            Sample hit = Sable.HELPER.runIncludingSubLevels(level, query, false, null,
                    (subLevel, localPos) -> {
                        // Static-world hits are ignored, so only sublevel content counts as a hit.
                        if (subLevel == null) {
                            return null;
                        }
                        // Only blocks or fluids at or just below the sample matter for the path.
                        boolean pathRelevant = !level.getBlockState(localPos).isAir()
                                || !level.getFluidState(localPos).isEmpty()
                                || !level.getBlockState(localPos.below()).isAir()
                                || !level.getFluidState(localPos.below()).isEmpty();
                        return pathRelevant ? new Sample(subLevel.getUniqueId()) : null;
                    });
            // On a plain edge any sublevel hit fails it; otherwise expected must be non-null, and
            // a gap or a different sublevel fails it.
            if (plainEdge) {
                if (hit != null) {
                    return true;
                }
            } else if (hit == null || !expected.equals(hit.id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carries the id of the sublevel a sample hit.
     */
    private record Sample(UUID id) {
    }
}
