/*
 * Server side of the path-debug overlay. An operator command sets a shared flag and broadcasts a
 * toggle payload to all players; the flag is cleared at server start and sent to each player on
 * login. Every five ticks while the flag and config allow, each player receives path segments for
 * at most 96 mobs with unfinished paths inside a box inflated by 96 blocks. Segments come from the
 * path's projected edges when it has them, otherwise from consecutive node pairs.
 */
package net.meldelix.pathfinding.debug;

import com.mojang.brigadier.arguments.BoolArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.ProjectedEdge;
import net.meldelix.pathfinding.ProjectedPathData;
import net.meldelix.pathfinding.ProjectedPathHolder;
import net.meldelix.pathfinding.ProjectedPoint;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PathVisuals {

    private static final int INTERVAL = 5;
    private static final int RADIUS = 96;
    private static final int MAX_MOBS = 96;
    /**
     * Shared by the command, login and tick handlers; never persisted.
     */
    private static volatile boolean enabled;

    private PathVisuals() {}

    public static void registerCommands(RegisterCommandsEvent event) {
        // Needs permission level 2. The visuals branch exists only while the config option is on;
        // without an argument it flips the current flag.
        event.getDispatcher().register(Commands.literal("decayingreality")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("visuals")
                        .requires(source -> DecayingRealityConfig.get(DecayingRealityConfig.PATH_VISUAL_DEBUG_ENABLED))
                        .executes(context -> setEnabled(
                                context.getSource().getServer(), !enabled, context.getSource()))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(context -> setEnabled(
                                        context.getSource().getServer(),
                                        BoolArgumentType.getBool(context, "enabled"),
                                        context.getSource()))))
                .then(Commands.literal("spawndebug")
                        .requires(source -> DecayingRealityConfig.get(DecayingRealityConfig.SPAWN_DIAGNOSTICS_DEBUG_ENABLED))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(context -> setSpawnDebug(
                                        BoolArgumentType.getBool(context, "enabled"),
                                        context.getSource())))));
    }

    private static int setEnabled(MinecraftServer server, boolean value, CommandSourceStack source) {
        // The flag is set and broadcast without rechecking config. serverTick and playerLogin
        // still gate on it.
        enabled = value;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, new PathVisualTogglePayload(value));
        }
        source.sendSuccess(() -> Component.literal("Projected path visuals "
                + (value ? "enabled" : "disabled")), true);
        return 1;
    }

    private static int setSpawnDebug(boolean value, CommandSourceStack source) {
        SubLevelSpawnDebug.setEnabled(value);
        source.sendSuccess(() -> Component.literal("Grounded sublevel debug messages "
                + (value ? "enabled" : "disabled")), true);
        return 1;
    }

    public static void serverStarting(ServerAboutToStartEvent event) {
        // Static state outlives a single server run in the same process, so it is cleared before
        // each start.
        enabled = false;
    }

    public static void playerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PacketDistributor.sendToPlayer(player, new PathVisualTogglePayload(
                    enabled && DecayingRealityConfig.get(DecayingRealityConfig.PATH_VISUAL_DEBUG_ENABLED)));
        }
    }

    public static void serverTick(ServerTickEvent.Post event) {
        // Sends only on ticks divisible by INTERVAL: tick 10 sends, tick 11 does not.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.PATH_VISUAL_DEBUG_ENABLED)
                || !enabled || event.getServer().getTickCount() % INTERVAL != 0) return;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            List<Mob> mobs = player.serverLevel().getEntitiesOfClass(Mob.class,
                    player.getBoundingBox().inflate(RADIUS),
                    mob -> mob.isAlive() && mob.getNavigation().getPath() != null && !mob.getNavigation().getPath().isDone());
            int sent = 0;
            for (Mob mob : mobs) {
                // MAX_MOBS caps payloads per player per send, not the number of mobs scanned.
                if (sent >= MAX_MOBS) break;
                Path path = mob.getNavigation().getPath();
                // The cast requires every Path here to implement ProjectedPathHolder; a null
                // result means no projected data.
                ProjectedPathData projected = ((ProjectedPathHolder) path).decayingReality$getProjectedPath();
                // Starting one before the next node keeps the segment the mob is currently
                // walking; the max keeps index 0 from going negative.
                int from = Math.max(0, path.getNextNodeIndex() - 1);
                // N plain nodes give N−1 segments between neighbours; projected paths supply their
                // edge count directly.
                int available = projected == null
                        ? Math.max(0, path.getNodeCount() - 1)
                        : projected.edges().size();
                // The 64 cap matches PathVisualPayload's limit. With next node 10 and 100 nodes,
                // from is 9, available is 99, and to is 73, so 64 segments are sent.
                int to = Math.min(available, from + 64);
                List<PathVisualPayload.Segment> segments = new ArrayList<>(to - from);
                for (int i = from; i < to; i++) {
                    if (projected == null) {
                        BlockPos source = path.getNode(i).asBlockPos();
                        BlockPos target = path.getNode(i + 1).asBlockPos();
                        segments.add(new PathVisualPayload.Segment(
                                new PathVisualPayload.Point(source, null, null),
                                new PathVisualPayload.Point(target, null, null)));
                    } else {
                        ProjectedEdge edge = projected.edges().get(i);
                        segments.add(new PathVisualPayload.Segment(point(edge.from()), point(edge.to())));
                    }
                }
                // The hue comes from the UUID hash, so a mob keeps the same colour across sends.
                // An unsigned remainder of 1800 gives hue 0.5.
                float hue = (Integer.toUnsignedLong(mob.getUUID().hashCode()) % 3600) / 3600.0f;
                PacketDistributor.sendToPlayer(player, new PathVisualPayload(
                        mob.getId(), Mth.hsvToRgb(hue, 0.85f, 1.0f), segments));
                sent++;
            }
        }
    }

    /**
     * Plain points send their original world position. Projected points send their current world
     * position as the fallback, plus the sublevel id and local position.
     */
    private static PathVisualPayload.Point point(ProjectedPoint point) {
        if (!point.isProjected()) return new PathVisualPayload.Point(point.originalWorld(), null, null);
        return new PathVisualPayload.Point(point.currentBlockPos(), point.subLevelId(), point.localPos());
    }
}
