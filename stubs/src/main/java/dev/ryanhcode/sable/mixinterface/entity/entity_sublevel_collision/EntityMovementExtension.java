// Stand-in for Sable's EntityMovementExtension: the sub-level an entity moves with (Sable's mixin adds it to
// every entity; the game stand-in's Entity implements it).
package dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision;

import dev.ryanhcode.sable.sublevel.SubLevel;

import org.jetbrains.annotations.Nullable;

public interface EntityMovementExtension {
    void sable$setTrackingSubLevel(@Nullable SubLevel subLevel);

    @Nullable
    SubLevel sable$getTrackingSubLevel();
}
