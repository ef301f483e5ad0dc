// Stand-in for Minecraft's client (Minecraft.getInstance()): its level and render buffers. It can be attached
// to one player of a running server, as an integrated server's client is: it then receives that player's
// payloads, and after each server tick its sub-levels take the server's poses.
package net.minecraft.client;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    @Nullable
    public ClientLevel level;
    @Nullable
    private ServerPlayer attached;

    private Minecraft() {
        NeoForge.EVENT_BUS.addListener(ServerTickEvent.Post.class, event -> {
            if (attached != null && attached.getServer() == event.getServer()) {
                SubLevelContainer.getContainer(level).follow(SubLevelContainer.getContainer(attached.serverLevel()));
            }
        });
    }

    public static Minecraft getInstance() { return INSTANCE; }
    public RenderBuffers renderBuffers() { return renderBuffers; }

    public void attach(ServerPlayer player) {
        attached = player;
        level = new ClientLevel(player.level().dimension(), player.level().registryAccess());
    }

    public boolean isAttachedTo(ServerPlayer player) { return attached == player; }
}
