// Stand-in for Simulated's ServerLevelRopeManager: the rope strands of one level; each end of a strand is tied
// to the sub-level whose plot holds its block, or to the world.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class ServerLevelRopeManager {
    private static final Map<Level, ServerLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final Level level;
    private final List<ServerRopeStrand> strands = new ArrayList<>();

    private ServerLevelRopeManager(Level level) { this.level = level; }

    public static synchronized ServerLevelRopeManager getOrCreate(Level level) {
        return MANAGERS.computeIfAbsent(level, ServerLevelRopeManager::new);
    }

    public Collection<ServerRopeStrand> getAllStrands() { return Collections.unmodifiableList(strands); }

    public void addStrand(BlockPos... ends) {
        strands.add(new ServerRopeStrand(Stream.of(ends).map(end -> {
            SubLevel subLevel = Sable.HELPER.getContaining(level, end);
            return new RopeAttachment(subLevel == null ? null : subLevel.getUniqueId());
        }).toList()));
    }
}
