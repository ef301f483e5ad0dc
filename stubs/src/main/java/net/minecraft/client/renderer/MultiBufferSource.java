// Stand-in for Minecraft's MultiBufferSource. Its BufferSource builds every render type in one shared buffer;
// both types here draw strips, which never merge, so each getBuffer ends the batch being built and starts
// another, and a consumer of an ended batch refuses vertices. It keeps every batch it ends, vertex by vertex
// with colours, which is where a render's result is read here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private RenderType buildingType;
        private List<Vertex> building;
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            endBatch();
            List<Vertex> vertices = new ArrayList<>();
            buildingType = type;
            building = vertices;
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    if (building != vertices) {
                        throw new IllegalStateException("Not building!");
                    }
                    vertices.add(new Vertex(x, y, z, new float[] {1.0F, 1.0F, 1.0F, 1.0F}));
                    return this;
                }

                @Override
                public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                    System.arraycopy(new float[] {red, green, blue, alpha}, 0, vertices.get(vertices.size() - 1).rgba(), 0, 4);
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            if (type.equals(buildingType)) {
                endBatch();
            }
        }

        /**
         * Only stores the batch here; Minecraft's draws it and keeps nothing to read back.
         */
        public void endBatch() {
            if (building != null && !building.isEmpty()) {
                drawn.add(new Batch(buildingType, building));
            }
            building = null;
            buildingType = null;
        }

        public List<Batch> drawnBatches() { return drawn; }

        public record Vertex(float x, float y, float z, float[] rgba) {
        }

        public record Batch(RenderType type, List<Vertex> vertices) {
        }
    }
}
