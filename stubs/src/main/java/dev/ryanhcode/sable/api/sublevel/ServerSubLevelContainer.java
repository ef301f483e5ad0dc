// Stand-in for Sable's ServerSubLevelContainer: makes server sub-levels, each on a fresh plot.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer<ServerSubLevel> {
    private int nextPlot;

    ServerSubLevelContainer(ServerLevel level) { super(level); }

    public ServerSubLevel allocateNewSubLevel(Pose3d pose) {
        return add(new ServerSubLevel(UUID.randomUUID(), new SubLevelPlot(level, nextPlot++), pose));
    }
}
