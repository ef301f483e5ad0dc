/*
 * Keeps the latest projected path per entity id on the client, for the overlay renderer to read
 * each frame. accept stores or replaces an entity's entry with the current time, and liveEntries
 * prunes entries older than 1.5 seconds before returning a copy. resolve turns each path point
 * into a world position, following a moving sub-level's render pose when one is found. Once fail
 * runs, the failed flag stays set in this code: payloads are ignored and canRender stays false.
 */
package net.meldelix.pathfinding.debug.client;

import dev.ryanhcode.sable.api.sublevel.ClientSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.meldelix.pathfinding.debug.PathVisualPayload;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class ClientPathVisualState {
    private static final Map<Integer, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static volatile boolean enabled;
    private static volatile boolean failed;

    private ClientPathVisualState() {
    }

    public static void accept(PathVisualPayload payload) {
        if (!failed) {
            // A newer payload for the same entity id replaces the older one; the timestamp is what
            // liveEntries checks for staleness.
            ENTRIES.put(payload.entityId(), new Entry(payload.rgb(), payload.segments(), Util.getMillis()));
        }
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            // Disabling also discards stored paths, so nothing old is drawn when the overlay is
            // turned back on.
            ENTRIES.clear();
        }
    }
    public static boolean canRender() { return enabled && !failed; }
    public static void fail() { failed = true; ENTRIES.clear(); }

    public static List<Entry> liveEntries() {
        long now = Util.getMillis();
        // Drop paths that have not been refreshed in the last 1.5 seconds.
        ENTRIES.entrySet().removeIf(entry -> now - entry.getValue().updatedAt() > 1_500L);
        // Returns a copy, so the caller iterates a fixed list while payloads keep arriving into
        // the map.
        return new ArrayList<>(ENTRIES.values());
    }

    public static Vec3 resolve(PathVisualPayload.Point point, float partialTick) {
        // Points without a sub-level id, or calls made before a client level exists, use the
        // centre of the fallback world block.
        if (point.subLevelId() == null || Minecraft.getInstance().level == null) {
            return point.fallbackWorld().getCenter();
        }
        ClientSubLevelContainer container = SubLevelContainer.getContainer(Minecraft.getInstance().level);
        SubLevel subLevel = container == null ? null : container.getSubLevel(point.subLevelId());
        if (subLevel instanceof ClientSubLevel clientSubLevel) {
            // Takes the local block centre through the sub-level's pose at this partial tick, so
            // markers follow the moving sub-level smoothly between ticks.
            return clientSubLevel.renderPose(partialTick).transformPosition(point.localPos().getCenter());
        }
        // An unknown id, or a sub-level that is not a client one, also falls back to the world
        // block.
        return point.fallbackWorld().getCenter();
    }

    public record Entry(int rgb, List<PathVisualPayload.Segment> segments, long updatedAt) {
    }
}
