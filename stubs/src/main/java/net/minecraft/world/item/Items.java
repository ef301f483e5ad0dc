// Stand-in for Minecraft's Items: the items the mod tests for.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public final class Items {
    public static final Item AIR = new Item(ResourceLocation.withDefaultNamespace("air"));
    public static final Item FLINT_AND_STEEL = new FlintAndSteelItem(ResourceLocation.withDefaultNamespace("flint_and_steel"));
    /**
     * The game makes this a FireChargeItem; here it lights fire just as flint and steel does.
     */
    public static final Item FIRE_CHARGE = new FlintAndSteelItem(ResourceLocation.withDefaultNamespace("fire_charge"));
}
