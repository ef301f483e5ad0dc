// Stand-in for NeoForge's SleepFinishedTimeEvent: posted when the sleepers skip the night.
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.neoforged.bus.api.Event;

public class SleepFinishedTimeEvent extends Event {
    private final ServerLevel level;
    private final long minTime;
    private long newTime;

    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        this.level = level;
        this.newTime = newTime;
        this.minTime = minTime;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public long getNewTime() {
        return newTime;
    }

    // The new time may only move forward from the current one.
    public boolean setTimeAddition(long newTime) {
        if (newTime < minTime) {
            return false;
        }
        this.newTime = newTime;
        return true;
    }
}
