/*
 * On the server, redirects a mob's navigation toward its current target's block position when the
 * mob itself is tracked by no sub-level. Two entry points are hooked: moveTo with an entity, and
 * createPath with a block position that lies in the sub-level tracking the target. Both build the
 * new path through the invoked Set-based createPath with 16 and true. Both cancel vanilla even
 * when the path is rejected.
 */
package net.meldelix.mixin;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Set;

import net.meldelix.DecayingRealityConfig;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PathNavigation.class)
public abstract class PathNavigationTargetMixin {
    @Shadow(remap = false) @Final protected Mob mob;
    @Shadow(remap = false) @Final protected Level level;

    @Shadow(remap = false) public abstract boolean moveTo(Path path, double speed);

    @Inject(method = "moveTo(Lnet/minecraft/world/entity/Entity;D)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void decayingReality$normalizeMoveTarget(Entity target, double speed, CallbackInfoReturnable<Boolean> cir) {
        if (!decayingReality$shouldNormalize(target)) {
            return;
        }

        Path path = decayingReality$worldTargetPath(target, 1);
        // An unusable path skips moveTo by short-circuit and returns false. The call here is the
        // Path overload, not the hooked Entity overload, so it does not recurse.
        cir.setReturnValue(decayingReality$useful(path) && moveTo(path, speed));
    }

    private boolean decayingReality$shouldNormalize(Entity target) {
        return DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)
                && !level.isClientSide
                && mob.getTarget() == target
                && Sable.HELPER.getTrackingSubLevel(mob) == null;
    }

    private Path decayingReality$worldTargetPath(Entity target, int accuracy) {
        Set<BlockPos> targets = Set.of(target.blockPosition());
        return ((PathNavigationInvoker) this).decayingReality$invokeCreatePath(targets, 16, true, accuracy);
    }

    @Inject(method = "createPath(Lnet/minecraft/core/BlockPos;I)Lnet/minecraft/world/level/pathfinder/Path;", at = @At("HEAD"), cancellable = true, remap = false)
    private void decayingReality$normalizeActiveTargetBlock(BlockPos targetPos, int accuracy, CallbackInfoReturnable<Path> cir) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }
        if (level.isClientSide || Sable.HELPER.getTrackingSubLevel(mob) != null) {
            return;
        }

        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }

        SubLevel targetSubLevel = Sable.HELPER.getContaining(level, targetPos);
        SubLevel entitySubLevel = Sable.HELPER.getTrackingSubLevel(target);
        // Acts only when the position lies in a sub-level and that same sub-level tracks the
        // target.
        if (targetSubLevel == null || targetSubLevel != entitySubLevel) {
            return;
        }

        // Maps the block's centre through the sub-level's logical pose and takes the world block
        // that contains it.
        BlockPos worldTarget = BlockPos.containing(targetSubLevel.logicalPose().transformPosition(targetPos.getCenter()));
        // Only a request within Manhattan distance 2 of the target's block is redirected. For
        // example, (10,64,5) against (11,64,6) is 2 and proceeds, while (13,64,5) is 3 and leaves
        // vanilla to run.
        if (worldTarget.distManhattan(target.blockPosition()) > 2) {
            return;
        }
        // This calls the Set overload, so the BlockPos hook is not re-entered.
        Path path = ((PathNavigationInvoker) this).decayingReality$invokeCreatePath(
                Set.of(target.blockPosition()),
                16,
                true,
                accuracy);
        cir.setReturnValue(decayingReality$useful(path) ? path : null);
    }

    private static boolean decayingReality$useful(Path path) {
        return path != null && (path.canReach() || path.getNodeCount() > 1);
    }
}
