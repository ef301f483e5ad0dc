/*
 * Lets path searches see blocks and fluids projected from sub-levels wherever the world itself has
 * air or no fluid. Both hooks run at return. They ask PathProjectionContext for a projected value
 * only after vanilla's lookup, so a real world block or fluid is never replaced. The level
 * shadowed from the region is passed along with each position.
 */
package net.meldelix.mixin;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.PathProjectionContext;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PathNavigationRegion.class, priority = 2000)
public class PathNavigationRegionProjectionMixin {
    @Shadow(remap = false) @Final protected Level level;

    @Inject(method = "getBlockState", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$includeSubLevelBlocks(BlockPos pos, CallbackInfoReturnable<BlockState> cir) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }
        // A non-air world block always wins over a projected one.
        if (!cir.getReturnValue().isAir()) {
            return;
        }
        BlockState projected = PathProjectionContext.projectedBlock(level, pos);
        // A null answer keeps the air result.
        if (projected != null) {
            cir.setReturnValue(projected);
        }
    }

    @Inject(method = "getFluidState", at = @At("RETURN"), cancellable = true, remap = false)
    private void decayingReality$includeSubLevelFluids(BlockPos pos, CallbackInfoReturnable<FluidState> cir) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }
        // Likewise, a non-empty world fluid is kept. Only an empty fluid can be replaced, and only
        // by a non-null projected one.
        if (!cir.getReturnValue().isEmpty()) {
            return;
        }
        FluidState projected = PathProjectionContext.projectedFluid(level, pos);
        if (projected != null) {
            cir.setReturnValue(projected);
        }
    }
}
