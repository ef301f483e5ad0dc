// Stand-in for Minecraft's ItemStack: a held item.
package net.minecraft.world.item;

public record ItemStack(Item getItem) {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR);

    public boolean is(Item other) { return getItem == other; }
}
