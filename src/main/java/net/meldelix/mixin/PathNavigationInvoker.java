/*
 * Gives this package's mixins access to PathNavigation's four-argument createPath and to its mob
 * and level fields. Callers cast a navigation instance to this interface, and both target mixins
 * here pass 16 and true as the middle arguments.
 */
package net.meldelix.mixin;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Path;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(PathNavigation.class)
public interface PathNavigationInvoker {
    @Invoker(value = "createPath", remap = false)
    Path decayingReality$invokeCreatePath(Set<BlockPos> targets, int regionOffset, boolean offsetUpward, int accuracy);

    @Accessor(value = "mob", remap = false)
    Mob decayingReality$getMob();

    @Accessor(value = "level", remap = false)
    Level decayingReality$getLevel();
}
