// Stand-in for Sable's SubLevel: a plot of blocks shown in the world through a pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

import net.minecraft.world.phys.Vec3;

public abstract class SubLevel {
    private final UUID uniqueId;
    private final SubLevelPlot plot;
    protected Pose3d pose;
    private boolean removed;

    protected SubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d pose) {
        this.uniqueId = uniqueId;
        this.plot = plot;
        this.pose = pose;
    }

    public UUID getUniqueId() { return uniqueId; }
    public SubLevelPlot getPlot() { return plot; }
    public Pose3d logicalPose() { return pose; }
    public void setPose(Pose3d pose) { this.pose = pose; }
    public boolean isRemoved() { return removed; }
    public void markRemoved() { removed = true; }

    // The world box around the plot's blocks, through the pose.
    public BoundingBox3dc boundingBox() {
        BoundingBox3ic local = plot.getBoundingBox();
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        for (int corner = 0; corner < 8; corner++) {
            Vec3 world = pose.transformPosition(new Vec3(
                    (corner & 1) == 0 ? local.minX() : local.maxX() + 1,
                    (corner & 2) == 0 ? local.minY() : local.maxY() + 1,
                    (corner & 4) == 0 ? local.minZ() : local.maxZ() + 1));
            minX = Math.min(minX, world.x);
            minY = Math.min(minY, world.y);
            minZ = Math.min(minZ, world.z);
            maxX = Math.max(maxX, world.x);
            maxY = Math.max(maxY, world.y);
            maxZ = Math.max(maxZ, world.z);
        }
        return new BoundingBox3d(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
