// Stand-in for NeoForge's PacketDistributor: each payload is encoded with its registered codec into a buffer
// and decoded on the receiving side; a player's attached client (Minecraft) then handles it, its enqueued
// work run on the client.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        send(player, payload);
        for (CustomPacketPayload other : payloads) {
            send(player, other);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        NetworkRegistry.Registration<T> registration = Objects.requireNonNull(
                (NetworkRegistry.Registration<T>) NetworkRegistry.get(payload.type()), () -> "Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, payload);
        T received = registration.codec().decode(buffer);
        if (Minecraft.getInstance().isAttachedTo(player)) {
            // The task runs at once on this thread, unlike NeoForge, which queues it for the main
            // thread.
            registration.handler().handle(received, task -> {
                task.run();
                return CompletableFuture.completedFuture(null);
            });
        }
    }
}
