// Stand-in for Create's AllBlocks: the two backtank blocks.
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;

public final class AllBlocks {
    public static final Block COPPER_BACKTANK = backtank("copper_backtank");
    public static final Block NETHERITE_BACKTANK = backtank("netherite_backtank");

    private static Block backtank(String name) {
        return new Block(ResourceLocation.fromNamespaceAndPath("create", name),
                Shapes.box(0.1875D, 0.0D, 0.1875D, 0.8125D, 0.875D, 0.8125D), false, Fluids.EMPTY);
    }
}
