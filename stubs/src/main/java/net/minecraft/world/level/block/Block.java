// Stand-in for Minecraft's Block: one state per block, with its collision shape, whether it is a solid
// full block (conducts redstone and lets mobs spawn on it), its fluid and its item.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private final ResourceLocation id;
    private final VoxelShape collisionShape;
    private final boolean solid;
    private final Fluid fluid;
    private final Item item;
    private final BlockState defaultState = new BlockState(this);

    public Block(ResourceLocation id, VoxelShape collisionShape, boolean solid, Fluid fluid) {
        this.id = id;
        this.collisionShape = collisionShape;
        this.solid = solid;
        this.fluid = fluid;
        // This stub gives every block its own item; in the game, fire and portal blocks give air.
        this.item = new Item(id);
    }

    public ResourceLocation getId() { return id; }
    public VoxelShape getCollisionShape() { return collisionShape; }
    public boolean isSolid() { return solid; }
    public Fluid getFluid() { return fluid; }
    public Item asItem() { return item; }
    public BlockState defaultBlockState() { return defaultState; }
}
