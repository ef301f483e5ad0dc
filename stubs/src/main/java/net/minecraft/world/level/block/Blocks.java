// Stand-in for Minecraft's Blocks: the blocks the jobs build with.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class Blocks {
    public static final Block AIR = create("air", Shapes.empty(), false, Fluids.EMPTY);
    public static final Block STONE = create("stone", Shapes.block(), true, Fluids.EMPTY);
    public static final Block OBSIDIAN = create("obsidian", Shapes.block(), true, Fluids.EMPTY);
    public static final Block FIRE = create("fire", Shapes.empty(), false, Fluids.EMPTY);
    /**
     * Here the portal has a single state, whereas Minecraft's portal state records its axis.
     */
    public static final Block NETHER_PORTAL = create("nether_portal", Shapes.empty(), false, Fluids.EMPTY);
    public static final Block WATER = create("water", Shapes.empty(), false, Fluids.WATER);

    private static Block create(String name, VoxelShape shape, boolean solid, Fluid fluid) {
        return new Block(ResourceLocation.withDefaultNamespace(name), shape, solid, fluid);
    }
}
