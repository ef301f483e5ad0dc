// Stand-in for Minecraft's DebugRenderer: a filled box is drawn as its eight corners.
package net.minecraft.client.renderer.debug;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;

public final class DebugRenderer {
    public static void renderFilledBox(PoseStack poseStack, MultiBufferSource buffers, AABB box, float red, float green,
                                       float blue, float alpha) {
        VertexConsumer consumer = buffers.getBuffer(RenderType.debugFilledBox());
        // Corner bits 1, 2 and 4 pick max x, y and z, unlike the game, which writes a triangle
        // strip over the faces.
        for (int corner = 0; corner < 8; corner++) {
            consumer.addVertex(poseStack.last(),
                    (float) ((corner & 1) == 0 ? box.minX : box.maxX),
                    (float) ((corner & 2) == 0 ? box.minY : box.maxY),
                    (float) ((corner & 4) == 0 ? box.minZ : box.maxZ)).setColor(red, green, blue, alpha);
        }
    }
}
