/*
 * Wire format for one mob's path overlay: entity id, packed RGB colour, and up to 64 segments of
 * two points each. A point is sent as a world position and a flag, followed by a sublevel id and
 * local position when the flag is set.
 */
package net.meldelix.pathfinding.debug;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.meldelix.DecayingReality;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Bounded diagnostic line-segment payload. Each point carries a world fallback position and,
 * for projected points, the sublevel id and local position.
 */
public record PathVisualPayload(int entityId, int rgb, List<Segment> segments)
        implements CustomPacketPayload {

    public static final Type<PathVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(DecayingReality.MODID, "projected_path"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PathVisualPayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public PathVisualPayload decode(RegistryFriendlyByteBuf buffer) {
            int entityId = buffer.readVarInt();
            int rgb = buffer.readInt();
            int size = buffer.readVarInt();
            // Checked before allocating, so a malformed count cannot size the list. A count of 0
            // is allowed and gives an empty path.
            if (size < 0 || size > 64) {
                throw new DecoderException("Projected path segment count outside 0..64: " + size);
            }
            List<Segment> segments = new ArrayList<>(size);
            for (int i = 0; i < size; i++) segments.add(new Segment(readPoint(buffer), readPoint(buffer)));
            // List.copyOf gives the record an unmodifiable list.
            return new PathVisualPayload(entityId, rgb, List.copyOf(segments));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, PathVisualPayload payload) {
            // Same bound as decode, so anything encoded here can be decoded on the other side.
            if (payload.segments.size() > 64) {
                throw new IllegalArgumentException("At most 64 path segments may be encoded");
            }
            buffer.writeVarInt(payload.entityId);
            buffer.writeInt(payload.rgb);
            buffer.writeVarInt(payload.segments.size());
            for (Segment segment : payload.segments) {
                writePoint(buffer, segment.from);
                writePoint(buffer, segment.to);
            }
        }
    };

    public record Segment(Point from, Point to) {}

    /**
     * subLevelId and localPos are both null for a point that is not on a sublevel; fallbackWorld
     * is always present.
     */
    public record Point(BlockPos fallbackWorld, UUID subLevelId, BlockPos localPos) {}

    private static Point readPoint(RegistryFriendlyByteBuf buffer) {
        BlockPos fallback = buffer.readBlockPos();
        // A false flag means only the world position was written.
        if (!buffer.readBoolean()) return new Point(fallback, null, null);
        return new Point(fallback, buffer.readUUID(), buffer.readBlockPos());
    }

    private static void writePoint(RegistryFriendlyByteBuf buffer, Point point) {
        buffer.writeBlockPos(point.fallbackWorld);
        // The flag depends on subLevelId alone, so a point with an id must also carry a localPos
        // to be written.
        buffer.writeBoolean(point.subLevelId != null);
        if (point.subLevelId != null) {
            buffer.writeUUID(point.subLevelId);
            buffer.writeBlockPos(point.localPos);
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
