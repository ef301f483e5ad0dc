/*
 * On the server, replaces a ground mob's path search toward an entity with a search toward that
 * entity's current block position, but only when the entity is the mob's present target. The mob
 * and the level are read through PathNavigationInvoker accessors. The new path comes from the
 * invoked four-argument createPath with 16 and true. When the result is judged useless, the hook
 * still cancels and returns null, so vanilla's own path to the entity is never tried.
 */
package net.meldelix.mixin;

import java.util.Set;

import net.meldelix.DecayingRealityConfig;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GroundPathNavigation.class)
public class GroundPathNavigationTargetMixin {
    @Inject(method = "createPath(Lnet/minecraft/world/entity/Entity;I)Lnet/minecraft/world/level/pathfinder/Path;",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void decayingReality$normalizeGroundEntity(Entity target, int accuracy,
                                                       CallbackInfoReturnable<Path> cir) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)) {
            return;
        }

        Mob mob = decayingReality$mob();
        Level level = decayingReality$level();
        if (level.isClientSide) {
            return;
        }

        Entity currentTarget = mob.getTarget();
        // The target counts as the same entity by reference, by entity id or by UUID, so a
        // separate object standing for the same entity still matches.
        boolean targetMatches = currentTarget != null
                && (target == currentTarget
                || target.getId() == currentTarget.getId()
                || target.getUUID().equals(currentTarget.getUUID()));
        if (!targetMatches) {
            return;
        }

        Path path = decayingReality$worldTargetPath((PathNavigation) (Object) this, target, accuracy);
        cir.setReturnValue(decayingReality$useful(path) ? path : null);
    }

    private Mob decayingReality$mob() {
        return ((PathNavigationInvoker) this).decayingReality$getMob();
    }

    private Level decayingReality$level() {
        return ((PathNavigationInvoker) this).decayingReality$getLevel();
    }

    private Path decayingReality$worldTargetPath(PathNavigation navigation, Entity target, int accuracy) {
        return ((PathNavigationInvoker) navigation).decayingReality$invokeCreatePath(
                Set.of(target.blockPosition()),
                16,
                true,
                accuracy);
    }

    /**
     * A path is kept if it reaches its goal or has at least two nodes. A path of one node that
     * cannot reach its goal becomes null.
     */
    private static boolean decayingReality$useful(Path path) {
        return path != null && (path.canReach() || path.getNodeCount() > 1);
    }
}
