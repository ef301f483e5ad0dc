// Stand-in for Minecraft's PathFinder: a small A* over standable nodes (a floor with collision under free
// feet and head, as the region reports them), walking to the four sides, one block up or up to three down,
// each step costed by distance(Node, Node).
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

import org.jetbrains.annotations.Nullable;

public class PathFinder {
    private static final Direction[] SIDES = {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
    private final int maxVisitedNodes;

    public PathFinder(int maxVisitedNodes) { this.maxVisitedNodes = maxVisitedNodes; }

    @Nullable
    public Path findPath(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy,
                         float searchDepthMultiplier) {
        PathfindingContext context = new PathfindingContext(region, mob);
        BlockPos origin = mob.blockPosition();
        Node start = new Node(origin.getX(), origin.getY(), origin.getZ());
        Map<Node, Node> cameFrom = new HashMap<>();
        Map<Node, Float> walked = new HashMap<>();
        Map<Node, Float> score = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparing(score::get));
        walked.put(start, 0.0F);
        score.put(start, heuristic(start, targets));
        open.add(start);
        Node best = start;
        BlockPos reachedTarget = null;
        int visited = 0;
        int limit = (int) (maxVisitedNodes * searchDepthMultiplier);
        while (!open.isEmpty() && visited++ < limit) {
            Node node = open.poll();
            reachedTarget = reachedTarget(node, targets, accuracy);
            if (reachedTarget != null) {
                best = node;
                break;
            }
            if (heuristic(node, targets) < heuristic(best, targets)) {
                best = node;
            }
            for (Node next : neighbours(context, node)) {
                // The step costs its distance alone; Minecraft's also adds the node's path-type
                // malus and never enters a node whose malus is negative.
                float distance = walked.get(node) + distance(node, next);
                if (distance < maxRange && distance < walked.getOrDefault(next, Float.POSITIVE_INFINITY)) {
                    cameFrom.put(next, node);
                    walked.put(next, distance);
                    open.remove(next);
                    score.put(next, distance + heuristic(next, targets));
                    open.add(next);
                }
            }
        }
        // With no target reached, a search that never got nearer than its start gives null here,
        // where Minecraft's returns a path that does not reach.
        if (best == start && reachedTarget == null) {
            return null;
        }
        List<Node> nodes = new ArrayList<>();
        for (Node node = best; node != null; node = cameFrom.get(node)) {
            nodes.add(node);
        }
        Collections.reverse(nodes);
        BlockPos target = reachedTarget != null ? reachedTarget : closestTarget(best, targets);
        return new Path(nodes, target, reachedTarget != null);
    }

    private List<Node> neighbours(PathfindingContext context, Node node) {
        List<Node> found = new ArrayList<>();
        // Only the four sides are tried here; Minecraft's walk node evaluator also takes diagonal
        // steps.
        for (Direction side : SIDES) {
            int x = node.x + side.getStepX();
            int z = node.z + side.getStepZ();
            // The drop is fixed at three blocks whatever the mob, whereas Minecraft's limit comes
            // from the mob's max fall distance.
            for (int dy = 1; dy >= -3; dy--) {
                BlockPos pos = new BlockPos(x, node.y + dy, z);
                if (standable(context, pos)) {
                    // A climb needs head room over the node it starts from.
                    if (dy <= 0 || passable(context, node.asBlockPos().above(2))) {
                        found.add(new Node(x, node.y + dy, z));
                    }
                    break;
                }
                if (dy <= 0 && (!passable(context, pos) || !passable(context, pos.above()))) {
                    break;
                }
            }
        }
        return found;
    }

    private static boolean standable(PathfindingContext context, BlockPos pos) {
        PathTypeCache cache = context.cache();
        return cache != null ? cache.getOrCompute(pos, () -> computeStandable(context, pos)) : computeStandable(context, pos);
    }

    private static boolean computeStandable(PathfindingContext context, BlockPos pos) {
        return !passable(context, pos.below()) && passable(context, pos) && passable(context, pos.above());
    }

    private static boolean passable(PathfindingContext context, BlockPos pos) {
        return context.level().getBlockState(pos).getCollisionShape(context.level(), pos).isEmpty();
    }

    private float distance(Node from, Node to) { return from.distanceTo(to); }

    private static float heuristic(Node node, Set<BlockPos> targets) {
        return (float) targets.stream().mapToDouble(t -> node.distanceTo(new Node(t.getX(), t.getY(), t.getZ()))).min().orElse(Float.MAX_VALUE);
    }

    @Nullable
    private static BlockPos reachedTarget(Node node, Set<BlockPos> targets, int accuracy) {
        return targets.stream().filter(target -> node.asBlockPos().distManhattan(target) <= accuracy).findFirst().orElse(null);
    }

    private static BlockPos closestTarget(Node node, Set<BlockPos> targets) {
        return targets.stream().min(Comparator.comparingDouble(target -> node.asBlockPos().distSqr(target))).orElse(null);
    }
}
