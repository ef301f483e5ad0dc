/*
 * Groups sublevels into rope-connected units for grounding by reading Simulated's rope strands
 * through reflection. connectedTo keeps one Snapshot per ServerLevel and rebuilds it when the
 * level's game time has moved on. readSnapshot turns each strand's attachments into an undirected
 * adjacency map, plus a set of sublevels that sit on a strand which also has a world attachment.
 * Snapshot.connectedTo walks that map breadth-first and caches the result for every member. When
 * Api failed to resolve, every sublevel is reported alone and unanchored.
 */
package net.meldelix.pathfinding.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.meldelix.DecayingReality;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Reflection-only bridge to Simulated rope strands.
 *
 * <p>Sublevels joined by rope strands, directly or through other strands, are grounded as one
 * unit, and a strand with a world attachment anchors every sublevel on it. Simulated classes are
 * looked up through reflection, so when Simulated is absent or its API differs, each sublevel is
 * treated on its own.
 */
public final class SimulatedRopeGrounding {

    /**
     * Keyed weakly by level, so an entry can go once nothing else holds its level. WeakHashMap is
     * not thread-safe, so every read and write goes through the synchronized block in connectedTo.
     */
    private static final Map<ServerLevel, Snapshot> SNAPSHOTS = new WeakHashMap<>();
    /**
     * Set by warnOnce, so both method-resolution failures and later invocation failures produce at
     * most one warning between them.
     */
    private static boolean warnedAboutIncompatibleApi;

    private SimulatedRopeGrounding() {}

    /**
     * subLevelIds always contains the queried id. worldAnchored is true when any member is on a
     * strand that has a world attachment.
     */
    public record Connection(Set<UUID> subLevelIds, boolean worldAnchored) {

        private static Connection only(UUID subLevelId) {
            return new Connection(Set.of(subLevelId), false);
        }
    }

    /**
     * The snapshot is looked up or rebuilt under the lock, but the traversal runs outside it,
     * which is why Snapshot caches in a ConcurrentHashMap.
     */
    public static Connection connectedTo(ServerLevel level, UUID subLevelId) {
        if (!Api.AVAILABLE) return Connection.only(subLevelId);
        Snapshot snapshot;
        synchronized (SNAPSHOTS) {
            snapshot = SNAPSHOTS.get(level);
            // A snapshot built for an earlier game time is discarded, so strands are re-read at
            // most once per tick per level, and later calls in the same tick reuse it.
            if (snapshot == null || snapshot.gameTime != level.getGameTime()) {
                snapshot = readSnapshot(level);
                SNAPSHOTS.put(level, snapshot);
            }
        }
        return snapshot.connectedTo(subLevelId);
    }

    private static Snapshot readSnapshot(ServerLevel level) {
        try {
            Object manager = Api.GET_OR_CREATE.invoke(null, level);
            Object strandsObject = Api.GET_ALL_STRANDS.invoke(manager);
            // A result that is not a Collection is treated as no strands, not as an error.
            if (!(strandsObject instanceof Collection<?> strands)) return Snapshot.empty(level.getGameTime());

            Map<UUID, Set<UUID>> edges = new HashMap<>();
            Set<UUID> worldAnchored = new HashSet<>();
            for (Object strand : strands) {
                Object attachmentsObject = Api.GET_ATTACHMENTS.invoke(strand);
                if (!(attachmentsObject instanceof Iterable<?> attachments)) continue;

                Set<UUID> subLevels = new HashSet<>(2);
                boolean sawWorldAttachment = false;
                for (Object attachment : attachments) {
                    // A null sublevel id is treated as an attachment to the world itself rather
                    // than to a sublevel.
                    UUID attachmentSubLevelId = (UUID) Api.SUB_LEVEL_ID.invoke(attachment);
                    if (attachmentSubLevelId == null) sawWorldAttachment = true;
                    else subLevels.add(attachmentSubLevelId);
                }

                if (subLevels.size() > 1) {
                    for (UUID first : subLevels) {
                        Set<UUID> neighbours = edges.computeIfAbsent(first, ignored -> new HashSet<>());
                        for (UUID second : subLevels) {
                            if (!first.equals(second)) neighbours.add(second);
                        }
                    }
                }

                if (sawWorldAttachment) worldAnchored.addAll(subLevels);
            }

            return new Snapshot(level.getGameTime(), edges, worldAnchored);
        } catch (IllegalAccessException | InvocationTargetException | LinkageError exception) {
            // An incompatible Simulated API is logged once and treated as having no ropes.
            warnOnce(exception);
            return Snapshot.empty(level.getGameTime());
        }
    }

    /**
     * Immutable rope graph for one game time; components memoizes the traversals made over it.
     */
    private static final class Snapshot {

        private final long gameTime;
        private final Map<UUID, Set<UUID>> edges;
        private final Set<UUID> worldAnchored;
        private final Map<UUID, Connection> components = new ConcurrentHashMap<>();

        private Snapshot(long gameTime, Map<UUID, Set<UUID>> edges, Set<UUID> worldAnchored) {
            this.gameTime = gameTime;
            this.edges = edges;
            this.worldAnchored = worldAnchored;
        }

        private static Snapshot empty(long gameTime) {
            return new Snapshot(gameTime, Collections.emptyMap(), Collections.emptySet());
        }

        /**
         * Breadth-first search from origin over edges, or-ing in worldAnchored along the way. With
         * edges A–B and B–C and anchored {C}, connectedTo(A) visits A, B and C and returns
         * anchored true. An id with no edges yields a component of just itself.
         */
        private Connection connectedTo(UUID origin) {
            Connection cached = components.get(origin);
            if (cached != null) return cached;

            Set<UUID> connected = new HashSet<>();
            ArrayDeque<UUID> pending = new ArrayDeque<>();
            connected.add(origin);
            pending.add(origin);
            boolean anchored = false;

            while (!pending.isEmpty()) {
                UUID current = pending.removeFirst();
                anchored |= worldAnchored.contains(current);
                for (UUID neighbour : edges.getOrDefault(current, Collections.emptySet())) {
                    // Set.add returns false for ids already visited, so cycles among strands do
                    // not loop forever.
                    if (connected.add(neighbour)) pending.addLast(neighbour);
                }
            }

            Connection result = new Connection(Set.copyOf(connected), anchored);
            // Every member maps to the same Connection, so a later query for B or C in this tick
            // skips the traversal.
            for (UUID id : connected) components.put(id, result);
            return result;
        }
    }

    /** Resolves the Simulated methods once; {@code AVAILABLE} is false when any of them is missing. */
    private static final class Api {

        private static final String MANAGER = "dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager";
        private static final String STRAND = "dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand";
        private static final String ATTACHMENT = "dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment";

        private static final boolean AVAILABLE;
        private static final Method GET_OR_CREATE;
        private static final Method GET_ALL_STRANDS;
        private static final Method GET_ATTACHMENTS;
        private static final Method SUB_LEVEL_ID;

        static {
            Method getOrCreate = null;
            Method getAllStrands = null;
            Method getAttachments = null;
            Method subLevelId = null;
            boolean available = false;
            // A missing class means Simulated is absent and stays silent. A missing method or a
            // linkage failure means an incompatible version and is logged once.
            try {
                Class<?> manager = Class.forName(MANAGER);
                Class<?> strand = Class.forName(STRAND);
                Class<?> attachment = Class.forName(ATTACHMENT);
                // getOrCreate is looked up as taking Level and is invoked with a null receiver in
                // readSnapshot, so it must be static.
                getOrCreate = manager.getMethod("getOrCreate", Level.class);
                getAllStrands = manager.getMethod("getAllStrands");
                getAttachments = strand.getMethod("getAttachments");
                subLevelId = attachment.getMethod("subLevelID");
                available = true;
            } catch (ClassNotFoundException simulatedIsAbsent) {
                // Simulated is not installed.
            } catch (NoSuchMethodException | LinkageError incompatibleSimulated) {
                warnOnce(incompatibleSimulated);
            }
            // Assigned after the try so each final field is set exactly once; on any failure the
            // methods stay null and AVAILABLE stays false.
            GET_OR_CREATE = getOrCreate;
            GET_ALL_STRANDS = getAllStrands;
            GET_ATTACHMENTS = getAttachments;
            SUB_LEVEL_ID = subLevelId;
            AVAILABLE = available;
        }
    }

    private static void warnOnce(Throwable exception) {
        if (warnedAboutIncompatibleApi) return;
        warnedAboutIncompatibleApi = true;
        DecayingReality.LOGGER.warn("Could not inspect Simulated rope connections; using direct sublevel grounding only", exception);
    }
}
