// Stand-in for NeoForge's CanPlayerSleepEvent: asked when a player tries to sleep, with the game's problem
// (null when none).
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class CanPlayerSleepEvent extends PlayerEvent {
    private final Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, @Nullable Player.BedSleepingProblem problem) {
        super(player);
        this.problem = problem;
    }

    @Override
    public ServerPlayer getEntity() { return (ServerPlayer) super.getEntity(); }
    public Level getLevel() { return getEntity().level(); }
    @Nullable
    public Player.BedSleepingProblem getProblem() { return problem; }
}
