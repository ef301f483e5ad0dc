// Stand-in for NeoForge's EventHooks: the hooks the game stand-in and the mod call.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;

public final class EventHooks {
    /**
     * Posts no event here, unlike NeoForge, where listeners may change the size.
     */
    public static int getMaxSpawnClusterSize(Mob mob) { return mob.getMaxSpawnClusterSize(); }

    // Posted while the sleepers are still in bed.
    public static long onSleepFinished(ServerLevel level, long newTime) {
        return NeoForge.EVENT_BUS.post(new SleepFinishedTimeEvent(level, newTime)).getNewTime();
    }
}
