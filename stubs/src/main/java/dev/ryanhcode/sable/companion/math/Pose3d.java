// Stand-in for Sable's Pose3d: where a sub-level's plot is shown in the world. A local point p maps to
// position + orientation * (p - rotationPoint).
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

public record Pose3d(Vector3d position, Quaterniond orientation, Vector3d rotationPoint) {
    public Vec3 transformPosition(Vec3 local) {
        Vector3d point = new Vector3d(local.x, local.y, local.z).sub(rotationPoint);
        orientation.transform(point).add(position);
        return new Vec3(point.x, point.y, point.z);
    }

    public Vec3 transformPositionInverse(Vec3 world) {
        Vector3d point = new Vector3d(world.x, world.y, world.z).sub(position);
        orientation.transformInverse(point).add(rotationPoint);
        return new Vec3(point.x, point.y, point.z);
    }

    // Interpolates from this pose towards another, as a renderer does between two ticks.
    public Pose3d lerp(Pose3d to, double delta) {
        return new Pose3d(new Vector3d(position).lerp(to.position, delta),
                new Quaterniond(orientation).slerp(to.orientation, delta),
                new Vector3d(rotationPoint).lerp(to.rotationPoint, delta));
    }
}
