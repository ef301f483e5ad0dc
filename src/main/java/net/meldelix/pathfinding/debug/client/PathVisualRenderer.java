/*
 * Draws the stored paths into the world after the weather stage, when the overlay is enabled and
 * has not failed. For each live entry it draws one coloured line strip through the segment
 * endpoints. It then draws small boxes at each segment start and at the final end point, with at
 * most 1,800 boxes per frame across all paths. Any throwable during drawing turns the overlay off
 * for good through ClientPathVisualState.fail and is logged only the first time.
 */
package net.meldelix.pathfinding.debug.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.meldelix.DecayingReality;
import net.meldelix.pathfinding.debug.PathVisualPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.debug.DebugRenderer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = DecayingReality.MODID, value = Dist.CLIENT)
public final class PathVisualRenderer {
    /**
     * Stays true after the first failure, so a repeated error cannot flood the log.
     */
    private static boolean loggedFailure;

    private PathVisualRenderer() {
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER || !ClientPathVisualState.canRender()) {
            return;
        }
        try {
            renderPaths(event);
        } catch (Throwable throwable) {
            // After this call canRender is false, so later frames return at the check above
            // instead of failing again.
            ClientPathVisualState.fail();
            if (!loggedFailure) {
                loggedFailure = true;
                DecayingReality.LOGGER.error("Disabling projected path overlay after a rendering failure", throwable);
            }
        }
    }

    private static void renderPaths(RenderLevelStageEvent event) {
        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        PoseStack poseStack = event.getPoseStack();
        Vec3 camera = event.getCamera().getPosition();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Shared by all entries, so the 1,800 cap applies to the whole frame, not to each path.
        int markers = 0;
        for (ClientPathVisualState.Entry entry : ClientPathVisualState.liveEntries()) {
            // Unpacks 0xRRGGBB into 0..1 floats; for example 0xFF8000 gives red 1.0, green 128/255
            // ≈ 0.502 and blue 0.
            float red = ((entry.rgb() >> 16) & 0xFF) / 255f;
            float green = ((entry.rgb() >> 8) & 0xFF) / 255f;
            float blue = (entry.rgb() & 0xFF) / 255f;
            // Line strip with width 3.
            RenderType lineType = RenderType.debugLineStrip(3);
            VertexConsumer lines = buffers.getBuffer(lineType);
            boolean first = true;
            for (PathVisualPayload.Segment segment : entry.segments()) {
                Vec3 from = ClientPathVisualState.resolve(segment.from(), partialTick);
                Vec3 to = ClientPathVisualState.resolve(segment.to(), partialTick);
                // Only the first segment adds its start point, because the strip joins each new
                // vertex to the previous one; segments are expected to chain end to start.
                if (first) {
                    // Positions are made relative to the camera to match the pose stack used for
                    // this stage.
                    vertex(lines, poseStack, from.subtract(camera), red, green, blue);
                    first = false;
                }
                vertex(lines, poseStack, to.subtract(camera), red, green, blue);
            }
            // Ends this strip before its boxes: a box takes the shared buffer, which would end the
            // strip half-drawn.
            buffers.endBatch(lineType);
            for (PathVisualPayload.Segment segment : entry.segments()) {
                // Beyond the cap, boxes are skipped but the line is still drawn.
                if (markers < 1_800) {
                    Vec3 local = ClientPathVisualState.resolve(segment.from(), partialTick).subtract(camera);
                    // A cube 0.12 blocks wide centred on the point, at 0.8 alpha.
                    DebugRenderer.renderFilledBox(poseStack, buffers, new AABB(local.x - .06, local.y - .06, local.z - .06, local.x + .06, local.y + .06, local.z + .06), red, green, blue, .8f);
                    markers++;
                }
            }
            // The loop above marks only segment starts, so the end of the last segment gets its
            // own box; an empty path gets none.
            if (!entry.segments().isEmpty() && markers < 1_800) {
                Vec3 end = ClientPathVisualState.resolve(entry.segments().get(entry.segments().size() - 1).to(), partialTick).subtract(camera);
                DebugRenderer.renderFilledBox(poseStack, buffers, new AABB(end.x - .06, end.y - .06, end.z - .06, end.x + .06, end.y + .06, end.z + .06), red, green, blue, .8f);
                markers++;
            }
        }
        // Flushes the buffered boxes of every entry in one pass.
        buffers.endBatch();
    }

    private static void vertex(VertexConsumer consumer, PoseStack poseStack, Vec3 position, float red, float green, float blue) {
        // Line vertices are fully opaque, unlike the 0.8 alpha boxes.
        consumer.addVertex(poseStack.last(), (float) position.x, (float) position.y, (float) position.z).setColor(red, green, blue, 1f);
    }
}
