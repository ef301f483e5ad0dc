/*
 * Lets In Control's spawner place mobs on sub-levels. At the head of getRandomPositionOnGround, it
 * asks SubLevelNaturalSpawning for a projected spawn that passes In Control's height, distance and
 * group limits. It returns that spawn's world block and stores the spawn in a thread-local. When
 * executeRule later calls moveTo, the wrapper takes the stored spawn. If moveTo's coordinates fall
 * in that block, it moves the entity to the exact feet position and sets the entity's tracked
 * sub-level. The stored spawn is cleared at the start of each sample and at each moveTo, so it is
 * used at most once and only on the thread that sampled it.
 */
package net.meldelix.mixin.compat;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;

import mcjty.incontrol.spawner.SpawnerConditions;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.pathfinding.SubLevelNaturalSpawning;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "mcjty.incontrol.spawner.SpawnerSystem", remap = false)
public class InControlSpawnerMixin {
    /**
     * Hands the chosen spawn from sampling to placement on the same thread without changing In
     * Control's method signatures.
     */
    private static final ThreadLocal<SubLevelNaturalSpawning.ProjectedSpawn> DECAYING_REALITY$SPAWN = new ThreadLocal<>();

    @Inject(
            method = "getRandomPositionOnGround",
            at = @At("HEAD"),
            cancellable = true,
            remap = false
    )
    private static void decayingReality$sampleSubLevelGround(
            final Level world,
            final Player player,
            @Nullable final EntityType<?> entityType,
            final SpawnerConditions conditions,
            @Nullable final BlockPos groupCenter,
            final int groupDistance,
            final CallbackInfoReturnable<BlockPos> cir
    ) {
        // Cleared before any early return, so a spawn from an earlier sample that never reached
        // moveTo cannot be applied to a later one.
        DECAYING_REALITY$SPAWN.remove();

        if (!DecayingRealityConfig.get(DecayingRealityConfig.IN_CONTROL_SUBLEVEL_SPAWNING_ENABLED)) {
            return;
        }

        // Needs a server level and a known entity type; otherwise In Control's own sampling runs
        // unchanged.
        if (
                !(world instanceof ServerLevel serverLevel)
                        || entityType == null
        ) {
            return;
        }

        final SubLevelNaturalSpawning.ProjectedSpawn projected =
                SubLevelNaturalSpawning.findProjectedSpawn(
                        serverLevel,
                        entityType,
                        // In Control's bounds are checked against the projected feet position.
                        spawn -> decayingReality$matchesInControlBounds(
                                spawn,
                                player,
                                conditions,
                                groupCenter,
                                groupDistance
                        )
                );

        // With no matching projected spawn, the method is not cancelled and In Control samples
        // normally.
        if (projected == null) {
            return;
        }

        // Kept so the later moveTo can use the exact feet instead of the returned block position.
        DECAYING_REALITY$SPAWN.set(projected);
        cir.setReturnValue(projected.worldSpawn());
    }

    /**
     * Filters candidates in order: inclusive height range, horizontal-and-vertical distance to the
     * player, vertical distance, then the group box. The first failing check rejects the
     * candidate.
     */
    private static boolean decayingReality$matchesInControlBounds(
            final SubLevelNaturalSpawning.ProjectedSpawn spawn,
            final Player player,
            final SpawnerConditions conditions,
            @Nullable final BlockPos groupCenter,
            final int groupDistance
    ) {
        final Vec3 worldFeet = spawn.worldFeet();
        final int worldY = spawn.worldSpawn().getY();

        if (
                worldY < conditions.getMinheight()
                        || worldY > conditions.getMaxheight()
        ) {
            return false;
        }

        final double distanceSqr = worldFeet.distanceToSqr(player.position());
        final double minimum = conditions.getMindist();
        final double maximum = conditions.getMaxdist();

        // Compares squared distances to avoid a square root. For example, mindist 24 and maxdist
        // 64 accept squared distances from 576 to 4096.
        if (
                distanceSqr < minimum * minimum
                        || distanceSqr > maximum * maximum
        ) {
            return false;
        }

        // The absolute feet-to-player height difference is floored, so feet at 70.6 with the
        // player at 64.0 gives 6. A limit of -1 disables the corresponding bound.
        final int verticalDistance = (int) Math.floor(Math.abs(worldFeet.y - player.getY()));

        if (
                conditions.getVerticalMindist() != -1
                        && verticalDistance < conditions.getVerticalMindist()
        ) {
            return false;
        }

        if (
                conditions.getVerticalMaxdist() != -1
                        && verticalDistance > conditions.getVerticalMaxdist()
        ) {
            return false;
        }

        // Without a group center, or with a negative group distance, no group constraint applies.
        if (
                groupCenter == null
                        || groupDistance < 0
        ) {
            return true;
        }

        final BlockPos worldSpawn = spawn.worldSpawn();

        // A group distance of 0 requires the exact group center block.
        if (groupDistance == 0) {
            return worldSpawn.equals(groupCenter);
        }

        // Strict less-than on each axis, so a group distance of 3 allows offsets from -2 to 2.
        return Math.abs(worldSpawn.getX() - groupCenter.getX()) < groupDistance
                && Math.abs(worldSpawn.getY() - groupCenter.getY()) < groupDistance
                && Math.abs(worldSpawn.getZ() - groupCenter.getZ()) < groupDistance;
    }

    /**
     * Wraps only the moveTo call inside executeRule, leaving the rest of the rule untouched.
     */
    @WrapOperation(
            method = "executeRule(ILmcjty/incontrol/spawner/SpawnerRule;Lnet/minecraft/server/level/ServerLevel;Lmcjty/incontrol/mob/DefaultMob;Lnet/minecraft/world/entity/MobCategory;F)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;moveTo(DDDFF)V"),
            remap = false
    )
    private static void decayingReality$placeOnSubLevel(
            final Entity entity,
            final double x,
            final double y,
            final double z,
            final float yaw,
            final float pitch,
            final Operation<Void> original
    ) {
        // Read and removed together, so a stored spawn is consumed by the first moveTo whether or
        // not it matches.
        final SubLevelNaturalSpawning.ProjectedSpawn projected = DECAYING_REALITY$SPAWN.get();
        DECAYING_REALITY$SPAWN.remove();

        // The block check makes sure this moveTo targets the sampled spawn; BlockPos.containing
        // floors the coordinates, so an offset like x + 0.5 still matches.
        if (
                projected != null
                        && projected.worldSpawn().equals(BlockPos.containing(x, y, z))
        ) {
            final Vec3 worldFeet = projected.worldFeet();

            original.call(entity, worldFeet.x, worldFeet.y, worldFeet.z, yaw, pitch);
            // Keep the entity attached to the sub-level it was spawned on.
            ((EntityMovementExtension) entity).sable$setTrackingSubLevel(projected.subLevel());
            return;
        }

        // Any other placement keeps In Control's coordinates.
        original.call(entity, x, y, z, yaw, pitch);
    }
}
