// Stand-in for Sable's ClientSubLevelContainer: the client's copies of the server's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer<ClientSubLevel> {
    ClientSubLevelContainer(ClientLevel level) { super(level); }

    // What the server's pose updates do: each copy takes its sub-level's pose; new ones are made, gone ones removed.
    public void follow(SubLevelContainer<?> server) {
        for (SubLevel subLevel : server.getAllSubLevels()) {
            ClientSubLevel copy = getSubLevel(subLevel.getUniqueId());
            if (copy == null) {
                add(new ClientSubLevel(subLevel.getUniqueId(), subLevel.getPlot(), subLevel.logicalPose()));
            } else {
                copy.setPose(subLevel.logicalPose());
            }
        }
        for (ClientSubLevel copy : List.copyOf(getAllSubLevels())) {
            if (server.getSubLevel(copy.getUniqueId()) == null) {
                removeSubLevel(copy);
            }
        }
    }
}
