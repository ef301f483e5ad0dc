// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, each with its own plot.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class SubLevelContainer<S extends SubLevel> {
    private static final Map<Level, SubLevelContainer<?>> CONTAINERS = new WeakHashMap<>();
    protected final Level level;
    private final Map<UUID, S> subLevels = new LinkedHashMap<>();

    protected SubLevelContainer(Level level) { this.level = level; }

    public static synchronized SubLevelContainer<?> getContainer(Level level) {
        return CONTAINERS.computeIfAbsent(level, key -> key instanceof ServerLevel serverLevel
                ? new ServerSubLevelContainer(serverLevel)
                : new ClientSubLevelContainer((ClientLevel) key));
    }

    public static ServerSubLevelContainer getContainer(ServerLevel level) { return (ServerSubLevelContainer) getContainer((Level) level); }
    public static ClientSubLevelContainer getContainer(ClientLevel level) { return (ClientSubLevelContainer) getContainer((Level) level); }
    public Collection<S> getAllSubLevels() { return Collections.unmodifiableCollection(subLevels.values()); }
    @Nullable
    public S getSubLevel(UUID id) { return subLevels.get(id); }
    // True for chunks of the set-aside plot area.
    public boolean inBounds(ChunkPos chunk) { return SubLevelPlot.inPlotArea(chunk); }

    protected S add(S subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
        return subLevel;
    }

    public void removeSubLevel(SubLevel subLevel) {
        if (subLevels.remove(subLevel.getUniqueId()) != null) {
            subLevel.markRemoved();
        }
    }
}
