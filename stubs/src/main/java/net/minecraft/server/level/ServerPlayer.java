// Stand-in for Minecraft's ServerPlayer: a connected player, its permission level, the chat it was sent,
// and the game's bed check (NeoForge's CanPlayerSleepEvent may change its answer).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final String name;
    private final int permissionLevel;
    private final List<Component> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level);
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override
    public void sendSystemMessage(Component message) { chat.add(message); }
    // Chat lines the player was sent, oldest first.
    public List<Component> chatMessages() { return chat; }
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, permissionLevel, server, this); }

    // Returns the problem that kept the player awake, or null when the player now sleeps.
    @Nullable
    public BedSleepingProblem startSleepInBed(BlockPos bedPos) {
        BedSleepingProblem problem = null;
        // Only the dimension and the time are checked here; the game also reports a distant,
        // obstructed or unsafe bed (TOO_FAR_AWAY, OBSTRUCTED, NOT_SAFE).
        if (level().dimension() != Level.OVERWORLD) {
            problem = BedSleepingProblem.NOT_POSSIBLE_HERE;
        } else if (!serverLevel().isNight()) {
            problem = BedSleepingProblem.NOT_POSSIBLE_NOW;
        }
        problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, problem)).getProblem();
        if (problem == null) {
            startSleeping(bedPos);
        }
        return problem;
    }

    // The game's use of the held item on a block face: NeoForge's RightClickBlock, then the item acts unless cancelled.
    public boolean useItemOn(BlockPos pos, Direction face) {
        return !NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos, face)).isCanceled()
                && getMainHandItem().getItem().useOn(this, pos, face);
    }

    @Override
    public String toString() { return "ServerPlayer[" + name + "]"; }
}
