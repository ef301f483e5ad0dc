// Stand-in for Sable's ClientSubLevelContainer: the client's copies of the server's sub-levels.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ClientSubLevel;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevelContainer extends SubLevelContainer<ClientSubLevel> {
    ClientSubLevelContainer(ClientLevel level) {
        super(level);
    }
}
