// Stand-in for Minecraft's Fluid: a fluid type with its one state.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;

public final class Fluid {
    private final ResourceLocation id;
    private final FluidState defaultState = new FluidState(this);

    Fluid(ResourceLocation id) {
        this.id = id;
    }

    public FluidState defaultFluidState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
