// Stand-in for Minecraft's FlintAndSteelItem (the fire charge lights the same way): lights fire on the clicked
// face's neighbour; as the fire block does when placed in the overworld or the Nether, it looks for a portal
// frame around it, posts NeoForge's PortalSpawnEvent and, unless that is cancelled, fills the frame.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.portal.PortalShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(ResourceLocation id) { super(id); }

    @Override
    public boolean useOn(Player player, BlockPos pos, Direction face) {
        Level level = player.level();
        BlockPos fire = pos.relative(face);
        if (!level.getBlockState(fire).isAir()) {
            return false;
        }
        // Unlike the game, this stub plays no ignite sound and does not damage the item.
        level.setBlockAndUpdate(fire, Blocks.FIRE.defaultBlockState());
        if (level.dimension() == Level.OVERWORLD || level.dimension() == Level.NETHER) {
            PortalShape.findEmptyPortalShape(level, fire)
                    .filter(shape -> !NeoForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, fire)).isCanceled())
                    .ifPresent(PortalShape::createPortalBlocks);
        }
        return true;
    }
}
