/*
 * Right after each PathfindingContext is constructed, clears its path type cache when sub-level
 * pathfinding is enabled and the context was built on a PathNavigationRegion. Contexts built on
 * any other CollisionGetter keep their cache. The setting is read once per constructed context, so
 * changing it affects only contexts created afterwards.
 */
package net.meldelix.mixin;

import net.meldelix.DecayingRealityConfig;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.PathTypeCache;
import net.minecraft.world.level.pathfinder.PathfindingContext;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Drops the path type cache of contexts built on a navigation region while sub-level pathfinding is enabled.
 */
@Mixin(PathfindingContext.class)
public class PathfindingContextCacheMixin {
    /**
     * Mutable lets the final field be reassigned after the constructor has set it.
     */
    @Shadow(remap = false)
    @Final
    @Mutable
    private PathTypeCache cache;

    /**
     * Runs at constructor RETURN, so the nulling happens after the constructor's own assignment to
     * the field.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void decayingReality$disableRegionCache(
            final CollisionGetter level,
            final Mob mob,
            final CallbackInfo ci
    ) {
        if (
                DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_PATHFINDING_ENABLED)
                        && level instanceof PathNavigationRegion
        ) {
            this.cache = null;
        }
    }
}
