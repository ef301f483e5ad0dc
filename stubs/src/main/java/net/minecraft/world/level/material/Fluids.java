// Stand-in for Minecraft's Fluids.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid(ResourceLocation.withDefaultNamespace("empty"));
    public static final Fluid WATER = new Fluid(ResourceLocation.withDefaultNamespace("water"));

    private Fluids() {
    }
}
