// Stand-in for Minecraft's PathfindingContext: what a node search reads from (a region) for which mob, with
// the mob's level's path-type cache when it has one.
package net.minecraft.world.level.pathfinder;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;

import org.jetbrains.annotations.Nullable;

public class PathfindingContext {
    private final CollisionGetter level;
    @Nullable
    private final PathTypeCache cache;

    public PathfindingContext(CollisionGetter level, Mob mob) {
        this.level = level;
        this.cache = mob.level() instanceof ServerLevel serverLevel ? serverLevel.getPathTypeCache() : null;
    }

    public CollisionGetter level() { return level; }
    @Nullable
    public PathTypeCache cache() { return cache; }
}
