// Stand-in for Sable's ClientSubLevel: a client copy of a sub-level that keeps its last two poses and draws
// between them.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

public class ClientSubLevel extends SubLevel {
    private Pose3d previousPose;

    public ClientSubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d pose) {
        super(uniqueId, plot, pose);
        this.previousPose = pose;
    }

    @Override
    public void setPose(Pose3d pose) {
        previousPose = this.pose;
        super.setPose(pose);
    }

    public Pose3d renderPose(float partialTick) { return previousPose.lerp(pose, partialTick); }
}
