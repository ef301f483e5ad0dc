/*
 * Carries the single on/off switch for the client's path overlay; the codec writes and reads
 * exactly one boolean.
 */
package net.meldelix.pathfinding.debug;

import net.meldelix.DecayingReality;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PathVisualTogglePayload(boolean enabled) implements CustomPacketPayload {

    public static final Type<PathVisualTogglePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(DecayingReality.MODID, "projected_path_enabled"));

    /**
     * Written and read in the same single-boolean order, so the two sides stay aligned.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PathVisualTogglePayload> STREAM_CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBoolean(payload.enabled),
            buffer -> new PathVisualTogglePayload(buffer.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
