// Stand-in for Minecraft's Path: the nodes found, the next one to walk to, and whether it reaches the target.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = new ArrayList<>(nodes);
        this.target = target;
        this.reached = reached;
    }

    public void advance() { nextNodeIndex++; }
    public boolean isDone() { return nextNodeIndex >= nodes.size(); }
    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.getLast(); }
    public Node getNode(int index) { return nodes.get(index); }

    public void truncateNodes(int length) {
        if (nodes.size() > length) {
            nodes.subList(length, nodes.size()).clear();
        }
    }

    public void replaceNode(int index, Node node) { nodes.set(index, node); }
    public int getNodeCount() { return nodes.size(); }
    public int getNextNodeIndex() { return nextNodeIndex; }
    public void setNextNodeIndex(int index) { nextNodeIndex = index; }

    // Where an entity of this width stands on the node: the block corner offset by half its rounded-up width.
    public Vec3 getEntityPosAtNode(Entity entity, int index) {
        Node node = nodes.get(index);
        double offset = (int) (entity.getBbWidth() + 1.0F) * 0.5D;
        return new Vec3(node.x + offset, node.y, node.z + offset);
    }

    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }
    public Vec3 getNextEntityPos(Entity entity) { return getEntityPosAtNode(entity, nextNodeIndex); }
    public BlockPos getNextNodePos() { return nodes.get(nextNodeIndex).asBlockPos(); }
    public BlockPos getTarget() { return target; }
    public boolean canReach() { return reached; }

    public Path copy() {
        Path copy = new Path(nodes, target, reached);
        copy.nextNodeIndex = nextNodeIndex;
        return copy;
    }
}
