// Stand-in for Minecraft's Item: named by its id, and printed as its id's path as the game prints items.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class Item {
    private final ResourceLocation id;

    public Item(ResourceLocation id) { this.id = id; }

    // Uses the item on a block face; true when it acted.
    public boolean useOn(Player player, BlockPos pos, Direction face) { return false; }

    @Override
    public String toString() { return id.getPath(); }
}
