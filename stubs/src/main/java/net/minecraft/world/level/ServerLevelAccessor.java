// Stand-in for Minecraft's ServerLevelAccessor: the server level a spawn is finalised in.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
