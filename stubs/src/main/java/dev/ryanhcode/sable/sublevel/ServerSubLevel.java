// Stand-in for Sable's ServerSubLevel: a server sub-level with its latest physics velocities.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.UUID;

import org.joml.Vector3d;

public class ServerSubLevel extends SubLevel {
    public final Vector3d latestLinearVelocity = new Vector3d();
    public final Vector3d latestAngularVelocity = new Vector3d();

    public ServerSubLevel(UUID uniqueId, SubLevelPlot plot, Pose3d pose) { super(uniqueId, plot, pose); }
}
