/*
 * Every 100 ticks while both the command flag and the config option are on, it lists the sublevels
 * resting on ground in every level. It broadcasts that list, together with the natural-spawning
 * diagnostics, to every player. Turning it on first resets those diagnostics.
 */
package net.meldelix.pathfinding.debug;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.SubLevelNaturalSpawning;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SubLevelSpawnDebug {

    private static final int MESSAGE_INTERVAL_TICKS = 100;
    private static volatile boolean enabled;

    private SubLevelSpawnDebug() {}

    public static void setEnabled(boolean value) {
        enabled = value;
        // Resetting on enable clears diagnostics gathered before the first report; disabling
        // leaves them as they are.
        if (value) SubLevelNaturalSpawning.resetDiagnostics();
    }

    public static void serverStarting(ServerAboutToStartEvent event) {
        // Cleared before each server start so a previous run's setting does not carry over.
        enabled = false;
    }

    public static void serverTick(ServerTickEvent.Post event) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SPAWN_DIAGNOSTICS_DEBUG_ENABLED)
                || !enabled
                || event.getServer().getTickCount() % MESSAGE_INTERVAL_TICKS != 0) return;

        List<String> grounded = new ArrayList<>();
        for (ServerLevel level : event.getServer().getAllLevels()) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            // Levels without a sublevel container are skipped.
            if (container == null) continue;
            for (ServerSubLevel subLevel : container.getAllSubLevels()) {
                if (!SubLevelNaturalSpawning.isRestingOnGround(level, subLevel)) continue;
                String id = subLevel.getUniqueId().toString();
                // Each entry is the dimension id plus the first eight characters of the sublevel
                // UUID, which keeps the message short but can make two ids look alike.
                grounded.add(level.dimension().location() + "/" + id.substring(0, 8));
            }
        }

        SubLevelNaturalSpawning.SpawnDiagnostics spawning =
                SubLevelNaturalSpawning.consumeDiagnostics();
        Component message = Component.literal("[Decaying Reality debug] "
                + "Grounded=" + grounded.size() + " [" + String.join(", ", grounded) + "]; "
                + spawning);
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            player.sendSystemMessage(message);
        }
    }
}
