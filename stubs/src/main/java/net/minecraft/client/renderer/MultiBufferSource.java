// Stand-in for Minecraft's MultiBufferSource: a vertex buffer per render type. Its BufferSource keeps every
// batch it ends, vertex by vertex with colours, which is where a render's result is read here.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> pending = new LinkedHashMap<>();
        private final List<Batch> drawn = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> vertices = pending.computeIfAbsent(type, ignored -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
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
            List<Vertex> vertices = pending.remove(type);
            if (vertices != null && !vertices.isEmpty()) {
                drawn.add(new Batch(type, vertices));
            }
        }

        public void endBatch() { List.copyOf(pending.keySet()).forEach(this::endBatch); }
        public List<Batch> drawnBatches() { return drawn; }

        public record Vertex(float x, float y, float z, float[] rgba) {
        }

        public record Batch(RenderType type, List<Vertex> vertices) {
        }
    }
}
