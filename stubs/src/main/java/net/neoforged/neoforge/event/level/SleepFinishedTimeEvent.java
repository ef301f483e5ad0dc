// Stand-in for NeoForge's SleepFinishedTimeEvent: posted when the sleepers skip the night.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime) {
        this.level = level;
        this.newTime = newTime;
    }

    public LevelAccessor getLevel() { return level; }
    /**
     * Fixed here; NeoForge's setTimeAddition lets listeners change it.
     */
    public long getNewTime() { return newTime; }
}
