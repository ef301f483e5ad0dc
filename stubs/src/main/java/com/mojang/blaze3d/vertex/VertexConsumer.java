// Stand-in for Mojang's VertexConsumer: takes vertices, each followed by its colour.
package com.mojang.blaze3d.vertex;

import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f transformed = pose.pose().transformPosition(x, y, z, new Vector3f());
        return addVertex(transformed.x, transformed.y, transformed.z);
    }
}
