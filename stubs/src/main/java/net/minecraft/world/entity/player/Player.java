// Stand-in for Minecraft's Player: sleeping in a bed, held item and the messages shown to the player.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    private final List<Component> actionBar = new ArrayList<>();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private BlockPos sleepingPos;
    private int sleepCounter;

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public ItemStack getMainHandItem() { return mainHandItem; }
    public void setMainHandItem(ItemStack stack) { mainHandItem = stack; }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            actionBar.add(message);
        } else {
            sendSystemMessage(message);
        }
    }

    public abstract void sendSystemMessage(Component message);

    // Messages shown on the action bar, oldest first.
    public List<Component> actionBarMessages() { return actionBar; }
    public boolean isSleeping() { return sleepingPos != null; }

    protected void startSleeping(BlockPos bedPos) {
        sleepingPos = bedPos;
        sleepCounter = 0;
        setPos(bedPos.getX() + 0.5D, bedPos.getY() + 0.6875D, bedPos.getZ() + 0.5D);
    }

    // The game counts a sleeper as deeply asleep after 100 ticks in bed.
    public boolean isSleepingLongEnough() { return isSleeping() && sleepCounter >= 100; }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevelForSleepingPlayers) {
        sleepingPos = null;
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    @Override
    public void tick() {
        super.tick();
        // Never wakes the player by itself; the game wakes a sleeper when day comes or the bed is
        // gone.
        if (isSleeping() && sleepCounter < 100) {
            sleepCounter++;
        }
        // Only the Post event is posted; NeoForge also posts PlayerTickEvent.Pre before the tick.
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public enum BedSleepingProblem {
        NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE
    }
}
