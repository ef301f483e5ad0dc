/*
 * Runs natural mob spawning on the block surfaces of Sable sub-levels, which are still and resting
 * on the ground. A spawn spot is found in the sub-level's local plot coordinates and mapped to the
 * parent world through the sub-level's logical pose. Both the local blocks and the world blocks at
 * the mapped point must be free. Per-chunk spawning goes from trySpawnCategoryForChunk through
 * selectCandidate, which uses the cached surface search, and then packs checked by isValidSpawn.
 * findProjectedSpawn is a separate entry point that takes a caller filter. Static counters record
 * each stage and rejection, and consumeDiagnostics reads and clears them.
 */
package net.meldelix.pathfinding;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.meldelix.DecayingRealityConfig;
import net.meldelix.mixin.NaturalSpawnerInvoker;
import net.meldelix.pathfinding.compat.SimulatedRopeGrounding;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

public final class SubLevelNaturalSpawning {
    /**
     * Number of columns sampled per surface search; findSurface lowers it when the projected area
     * has fewer columns.
     */
    private static final int SURFACE_ATTEMPTS = 48;
    /**
     * Upper bound on footprint columns probed for parent-world support; larger footprints are
     * sampled evenly.
     */
    private static final int GROUNDING_SAMPLES = 128;
    /**
     * A cached surface lives for this many ticks plus a per-key jitter of 0 to 39, so 40 to 79
     * ticks in total.
     */
    private static final int SURFACE_CACHE_MIN_TICKS = 40;
    private static final int SURFACE_CACHE_JITTER_TICKS = 40;
    /**
     * Ground results expire at gameTime + 1 and are read only while expiresAt > gameTime, so they
     * are reused within a single tick only.
     */
    private static final int GROUNDING_CACHE_TICKS = 1;
    /**
     * Squared limit, so the linear speed may be at most 0.05.
     */
    private static final double MAX_LINEAR_SPEED_SQR = 0.0025D;
    /**
     * Squared limit, so the angular speed may be at most 0.02.
     */
    private static final double MAX_ANGULAR_SPEED_SQR = 0.0004D;
    /**
     * One cache per level. The WeakHashMap lets an entry go once its ServerLevel is no longer
     * strongly reachable.
     */
    private static final Map<ServerLevel, SpawnCache> SPAWN_CACHES = new WeakHashMap<>();
    /**
     * Diagnostic counters are static, so every level adds to the same totals until
     * consumeDiagnostics or resetDiagnostics zeroes them.
     */
    private static long categoryCalls;
    private static long candidatesFound;
    private static long subLevelAttempts;
    private static long validPositions;
    private static long eventChecksPassed;
    private static long mobsSpawned;
    private static long rejectedType;
    private static long rejectedBiomeList;
    private static long rejectedGround;
    private static long rejectedRules;
    private static long rejectedFilter;
    private static long rejectedLocalCollision;
    private static long rejectedWorldCollision;
    private static long rejectedParentSpace;
    private static long rejectedNoPlayer;
    private static long rejectedNearPlayer;
    private static long rejectedNearWorldSpawn;
    private static long rejectedChunk;

    private SubLevelNaturalSpawning() {
    }

    /**
     * Returns false when the feature is disabled, on a coin flip that skips about half the calls,
     * or when no resting sub-level has a usable surface in this chunk. It returns true once a
     * spawn run has been started, even if that run places no mob. The filter and callback are
     * passed through unchanged to the per-position checks and to each spawned mob.
     */
    public static boolean trySpawnCategoryForChunk(
            final MobCategory category,
            final ServerLevel level,
            final LevelChunk chunk,
            final NaturalSpawner.SpawnPredicate filter,
            final NaturalSpawner.AfterSpawnCallback callback
    ) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SUBLEVEL_NATURAL_SPAWNING_ENABLED)) {
            return false;
        }

        categoryCalls++;
        // The coin flip comes before candidate selection, so the costly sub-level and surface
        // lookups are skipped on those calls.
        if (level.random.nextBoolean()) {
            return false;
        }

        final Candidate candidate = selectCandidate(level, chunk.getPos());
        if (candidate == null) {
            return false;
        }
        // Both counters are incremented together here, so the two always advance by the same
        // amount.
        candidatesFound++;
        subLevelAttempts++;

        spawnCategoryForCandidate(category, level, chunk, candidate, filter, callback);
        return true;
    }

    /**
     * Makes up to three packs from one surface origin. Each pack does a random walk in local X/Z
     * at the origin's fixed local Y. For every walked position it checks the world position
     * against players, world spawn and chunk, then picks a mob type for the pack, then runs the
     * full checks. The whole run stops once the cluster limit of a spawned mob is reached, or when
     * no mob instance can be created.
     */
    private static void spawnCategoryForCandidate(
            final MobCategory category,
            final ServerLevel level,
            final LevelChunk chunk,
            final Candidate origin,
            final NaturalSpawner.SpawnPredicate filter,
            final NaturalSpawner.AfterSpawnCallback callback
    ) {
        final BlockPos originLocal = origin.localSpawn();
        // A redstone-conductor block at the origin ends the run before any pack is tried. The
        // block is read from the same ServerLevel, because the plot coordinates live in it.
        if (level.getBlockState(originLocal).isRedstoneConductor(level, originLocal)) {
            return;
        }

        int totalSpawned = 0;

        for (int pack = 0; pack < 3; pack++) {
            int localX = originLocal.getX();
            int localZ = originLocal.getZ();
            MobSpawnSettings.SpawnerData spawnData = null;
            SpawnGroupData groupData = null;
            // nextFloat is in [0, 1), so this gives 1 to 4 attempts, or 0 in the rare case of
            // exactly 0. It only sets the count until a mob type is chosen.
            int packSize = Mth.ceil(level.random.nextFloat() * 4.0f);
            int packSpawned = 0;

            for (int attempt = 0; attempt < packSize; attempt++) {
                // Random walk in sub-level space, like the vanilla pack spawner
                localX += level.random.nextInt(6) - level.random.nextInt(6);
                // Each step moves by between -5 and +5 on each axis. Offsets add up over the pack,
                // so later attempts can drift further from the origin.
                localZ += level.random.nextInt(6) - level.random.nextInt(6);
                final int localY = originLocal.getY();
                final BlockPos localSpawn = new BlockPos(localX, localY, localZ);
                // worldFeet is the block's bottom center mapped into the world. worldSpawn is the
                // world block holding that point, and it is used for every parent-world lookup
                // below.
                final Vec3 worldFeet = projectFeet(origin.subLevel(), localSpawn);
                final BlockPos worldSpawn = BlockPos.containing(worldFeet);
                // A maximum distance of -1 asks for the nearest player with no range limit. The
                // false argument leaves creative and spectator players out.
                final Player player = level.getNearestPlayer(worldFeet.x, worldFeet.y, worldFeet.z, -1.0D, false);
                if (player == null) {
                    rejectedNoPlayer++;
                    continue;
                }
                final double distance = player.distanceToSqr(worldFeet);
                // Squared comparison: any spot within 24 blocks of the nearest player is refused.
                if (distance <= 24.0D * 24.0D) {
                    rejectedNearPlayer++;
                    continue;
                }
                if (level.getSharedSpawnPos().closerToCenterThan(worldFeet, 24.0D)) {
                    rejectedNearWorldSpawn++;
                    continue;
                }
                // A spot that has drifted into another chunk is still allowed, but only if that
                // chunk permits natural spawning. Spots in the starting chunk skip this check.
                if (!new ChunkPos(worldSpawn).equals(chunk.getPos()) && !level.isNaturalSpawningAllowed(worldSpawn)) {
                    rejectedChunk++;
                    continue;
                }

                // The mob type is chosen lazily, at the first position that passes the checks
                // above, and the biome list is read at that world block. When none is available
                // the pack ends, and the run moves on to the next pack.
                if (spawnData == null) {
                    Optional<MobSpawnSettings.SpawnerData> selected = NaturalSpawnerInvoker.decayingReality$getRandomSpawnMobAt(
                            level,
                            level.structureManager(),
                            level.getChunkSource().getGenerator(),
                            category,
                            level.random,
                            worldSpawn
                    );
                    if (selected.isEmpty()) {
                        break;
                    }
                    spawnData = selected.get();
                    // Sets the attempt count from the entry's range. For example, minCount 2 and
                    // maxCount 4 gives 2 + nextInt(3), so 2 to 4 attempts, which counts the
                    // attempt just made.
                    packSize = spawnData.minCount + level.random.nextInt(1 + spawnData.maxCount - spawnData.minCount);
                }

                final EntityType<?> entityType = spawnData.type;
                if (!isValidSpawn(level, chunk, entityType, category, spawnData, localSpawn, worldSpawn, worldFeet, distance, filter)) {
                    continue;
                }
                validPositions++;

                // A null mob ends the whole run, not just this attempt.
                final Mob mob = NaturalSpawnerInvoker.decayingReality$getMobForSpawn(level, entityType);
                if (mob == null) {
                    return;
                }

                // The mob is placed at the world feet position with a random yaw before the
                // position check, so that check sees it where it would spawn.
                mob.moveTo(worldFeet.x, worldFeet.y, worldFeet.z, level.random.nextFloat() * 360.0f, 0.0f);
                if (NaturalSpawnerInvoker.decayingReality$isValidPositionForMob(level, mob, distance)) {
                    eventChecksPassed++;
                    // groupData is handed from each finalizeSpawn to the next within a pack, so
                    // members share it. It is set back to null when a new pack begins.
                    groupData = mob.finalizeSpawn(
                            level,
                            level.getCurrentDifficultyAt(worldSpawn),
                            MobSpawnType.NATURAL,
                            groupData
                    );

                    totalSpawned++;
                    packSpawned++;
                    // Each passenger is tagged as tracking this sub-level before entering the
                    // world, so all of them start linked to the surface they stand on.
                    mob.getSelfAndPassengers().forEach(entity -> ((EntityMovementExtension) entity)
                            .sable$setTrackingSubLevel(origin.subLevel()));
                    level.addFreshEntityWithPassengers(mob);
                    mobsSpawned++;
                    callback.run(mob, chunk);

                    // The NeoForge cluster limit caps the total across all three packs, and
                    // reaching it ends the run.
                    if (totalSpawned >= EventHooks.getMaxSpawnClusterSize(mob)) {
                        return;
                    }
                    // Reaching the mob's own group size ends only this pack.
                    if (mob.isMaxGroupSizeReached(packSpawned)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs the checks from cheapest to costliest and returns false at the first failure. Each
     * failure increments exactly one rejection counter. Type, biome, filter and parent-space
     * checks use world positions. Ground, placement rules and the first collision box use the
     * local plot position. A spot is accepted only when it is collision-free in both spaces.
     */
    private static boolean isValidSpawn(
            final ServerLevel level,
            final LevelChunk chunk,
            final EntityType<?> entityType,
            final MobCategory category,
            final MobSpawnSettings.SpawnerData spawnData,
            final BlockPos localSpawn,
            final BlockPos worldSpawn,
            final Vec3 worldFeet,
            final double distance,
            final NaturalSpawner.SpawnPredicate filter
    ) {
        if (entityType.getCategory() == MobCategory.MISC) {
            rejectedType++;
            return false;
        }
        // Types that may not spawn far from players are refused when the squared distance is
        // beyond the category's squared despawn distance.
        if (!entityType.canSpawnFarFromPlayer()
                && distance > entityType.getCategory().getDespawnDistance() * entityType.getCategory().getDespawnDistance()) {
            rejectedType++;
            return false;
        }
        if (!entityType.canSummon()
                || !level.getWorldBorder().isWithinBounds(worldSpawn)
                || SpawnPlacements.getPlacementType(entityType) != SpawnPlacementTypes.ON_GROUND) {
            rejectedType++;
            return false;
        }
        if (!NaturalSpawnerInvoker.decayingReality$canSpawnMobAt(
                level,
                level.structureManager(),
                level.getChunkSource().getGenerator(),
                category,
                spawnData,
                worldSpawn
        )) {
            rejectedBiomeList++;
            return false;
        }
        if (!isValidLocalGroundSpawn(entityType, level, localSpawn)) {
            rejectedGround++;
            return false;
        }
        // Spawn rules are evaluated at the local position, so light and block conditions come from
        // the sub-level's plot.
        if (!SpawnPlacements.checkSpawnRules(entityType, level, MobSpawnType.NATURAL, localSpawn, level.random)) {
            rejectedRules++;
            return false;
        }
        if (!filter.test(entityType, worldSpawn, chunk)) {
            rejectedFilter++;
            return false;
        }
        // Collision box centered on the local block, checked against the plot contents.
        if (!level.noCollision(entityType.getSpawnAABB(localSpawn.getX() + 0.5D, localSpawn.getY(), localSpawn.getZ() + 0.5D))) {
            rejectedLocalCollision++;
            return false;
        }
        // The same box at the mapped world feet, so a sub-level clipping into world terrain or
        // blocks rejects the spot.
        if (!level.noCollision(entityType.getSpawnAABB(worldFeet.x, worldFeet.y, worldFeet.z))) {
            rejectedWorldCollision++;
            return false;
        }
        // The world block at the feet and the one above must both be air with no fluid. This is
        // stricter than the collision test, because it also refuses blocks that have no collision
        // shape.
        final boolean parentSpace = level.getBlockState(worldSpawn).isAir()
                && level.getFluidState(worldSpawn).isEmpty()
                && level.getBlockState(worldSpawn.above()).isAir()
                && level.getFluidState(worldSpawn.above()).isEmpty();
        if (!parentSpace) {
            rejectedParentSpace++;
        }
        return parentSpace;
    }

    /**
     * Checks a spot in plot coordinates: the block below must accept this entity type as a spawn
     * floor, and the spot and the block above must both be valid empty spawn blocks for it. This
     * gives room for a mob two blocks tall.
     */
    public static boolean isValidLocalGroundSpawn(final EntityType<?> entityType, final ServerLevel level, final BlockPos localSpawn) {
        final BlockPos localFloor = localSpawn.below();
        final BlockState floor = level.getBlockState(localFloor);
        if (!floor.isValidSpawn(level, localFloor, entityType)) {
            return false;
        }
        final BlockState at = level.getBlockState(localSpawn);
        final BlockState above = level.getBlockState(localSpawn.above());
        return NaturalSpawner.isValidEmptySpawnBlock(level, localSpawn, at, at.getFluidState(), entityType)
                && NaturalSpawner.isValidEmptySpawnBlock(level, localSpawn.above(), above, above.getFluidState(), entityType);
    }

    /**
     * Finds one world-valid spawn for an ON_GROUND type on any resting sub-level, or returns null.
     * Sub-levels are tried once each, in list order rotated from a random start. For example, with
     * 4 sub-levels and start 2 the order is 2, 3, 0, 1.
     */
    @Nullable
    public static ProjectedSpawn findProjectedSpawn(
            final ServerLevel level,
            final EntityType<?> entityType,
            final Predicate<ProjectedSpawn> worldFilter
    ) {
        if (SpawnPlacements.getPlacementType(entityType) != SpawnPlacementTypes.ON_GROUND) {
            return null;
        }

        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || container.getAllSubLevels().isEmpty()) {
            return null;
        }

        // The container's collection is copied into a list so that index-based rotation is
        // possible.
        final List<ServerSubLevel> choices = new ArrayList<>(container.getAllSubLevels());
        final int first = level.random.nextInt(choices.size());
        for (int index = 0; index < choices.size(); index++) {
            final ServerSubLevel subLevel = choices.get((first + index) % choices.size());
            if (!isRestingOnGround(level, subLevel)) {
                continue;
            }
            final ProjectedSpawn spawn = findProjectedSpawn(
                    level,
                    entityType,
                    subLevel,
                    subLevel.getPlot().getBoundingBox(),
                    worldFilter
            );
            if (spawn != null) {
                return spawn;
            }
        }
        return null;
    }

    /**
     * Samples up to SURFACE_ATTEMPTS random columns anywhere in the plot bounds, with repeats
     * possible. Each column is scanned from the top down for spots that pass local ground and rule
     * checks, the caller filter, and both collision tests. The first column with any valid spot
     * returns one of its spots.
     */
    @Nullable
    private static ProjectedSpawn findProjectedSpawn(
            final ServerLevel level,
            final EntityType<?> entityType,
            final ServerSubLevel subLevel,
            final BoundingBox3ic bounds,
            final Predicate<ProjectedSpawn> worldFilter
    ) {
        final int width = bounds.maxX() - bounds.minX() + 1;
        final int depth = bounds.maxZ() - bounds.minZ() + 1;
        // An empty or inverted bounding box returns null before any random draw.
        if (width <= 0 || depth <= 0) {
            return null;
        }

        for (int attempt = 0; attempt < SURFACE_ATTEMPTS; attempt++) {
            final int x = bounds.minX() + level.random.nextInt(width);
            final int z = bounds.minZ() + level.random.nextInt(depth);
            ProjectedSpawn selected = null;
            int validSurfaces = 0;
            for (int y = bounds.maxY(); y >= bounds.minY(); y--) {
                final BlockPos floor = new BlockPos(x, y, z);
                if (level.getBlockState(floor).isAir()) {
                    continue;
                }
                final BlockPos localSpawn = floor.above();
                if (!isValidLocalGroundSpawn(entityType, level, localSpawn)
                        || !SpawnPlacements.checkSpawnRules(entityType, level, MobSpawnType.NATURAL, localSpawn, level.random)) {
                    continue;
                }
                final Vec3 worldFeet = projectFeet(subLevel, localSpawn);
                final BlockPos worldSpawn = BlockPos.containing(worldFeet);
                final ProjectedSpawn projected = new ProjectedSpawn(
                        subLevel,
                        localSpawn.immutable(),
                        worldFeet,
                        worldSpawn.immutable()
                );
                // The caller filter sees the full projection before the world block and collision
                // checks, so it can reject a spot early.
                if (!worldFilter.test(projected)) {
                    continue;
                }
                if (!level.getBlockState(worldSpawn).isAir()
                        || !level.getFluidState(worldSpawn).isEmpty()
                        || !level.getBlockState(worldSpawn.above()).isAir()
                        || !level.getFluidState(worldSpawn.above()).isEmpty()
                        || !level.noCollision(entityType.getSpawnAABB(localSpawn.getX() + 0.5D, localSpawn.getY(), localSpawn.getZ() + 0.5D))
                        || !level.noCollision(entityType.getSpawnAABB(worldFeet.x, worldFeet.y, worldFeet.z))) {
                    continue;
                }
                // Reservoir sampling: every valid surface in the column is equally likely, since
                // the n-th valid surface replaces the choice with probability 1/n.
                validSurfaces++;
                if (level.random.nextInt(validSurfaces) == 0) {
                    selected = projected;
                }
            }
            if (selected != null) {
                return selected;
            }
        }
        return null;
    }

    @Nullable
    private static Candidate selectCandidate(final ServerLevel level, final ChunkPos chunk) {
        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null || container.getAllSubLevels().isEmpty()) {
            return null;
        }

        final SpawnCache cache = spawnCache(level);
        // The per-tick cache holds IDs, not objects, so each ID is looked up again. An ID whose
        // sub-level is no longer a ServerSubLevel is skipped.
        final List<UUID> choices = cache.subLevelsForChunk(level, container, chunk);
        if (choices.isEmpty()) {
            return null;
        }
        final int first = level.random.nextInt(choices.size());
        for (int index = 0; index < choices.size(); index++) {
            if (container.getSubLevel(choices.get((first + index) % choices.size())) instanceof ServerSubLevel candidate
                    && isRestingOnGround(level, candidate)) {
                final Candidate surface = cache.surfaceForChunk(level, chunk, candidate, candidate.getPlot().getBoundingBox());
                if (surface != null) {
                    return surface;
                }
            }
        }
        return null;
    }

    /**
     * Looks for an air-and-fluid-free two-block spot above a non-air floor, in only those plot
     * columns that can map into this chunk. The spot's mapped world block must lie in the chunk
     * and be free as well. Unlike isValidSpawn, it applies no entity-type checks, so it works as a
     * mob-independent surface cache.
     */
    @Nullable
    private static Candidate findSurface(
            final ServerLevel level,
            final ChunkPos chunk,
            final ServerSubLevel subLevel,
            final BoundingBox3ic bounds
    ) {
        final ColumnBounds columns = projectedChunkColumns(subLevel, chunk, bounds);
        if (columns == null) {
            return null;
        }
        final int width = columns.maxX() - columns.minX() + 1;
        final int depth = columns.maxZ() - columns.minZ() + 1;
        if (width <= 0 || depth <= 0) {
            return null;
        }

        final long columnCount = (long) width * depth;
        // For example, a 5 by 4 projected area gives 20 attempts and visits every column once.
        final int attempts = (int) Math.min(SURFACE_ATTEMPTS, columnCount);
        // Spread the attempts evenly over all columns, starting at a random one
        final long firstColumn = level.random.nextInt(width) + ((long) level.random.nextInt(depth) * width);
        for (int attempt = 0; attempt < attempts; attempt++) {
            // With columnCount 200 and 48 attempts, the offsets are 0, 4, 8, 12 and so on, up to
            // 195, each wrapped from the random start. No column is visited twice.
            final long column = (firstColumn + ((attempt * columnCount) / attempts)) % columnCount;
            final int x = columns.minX() + (int) (column % width);
            final int z = columns.minZ() + (int) (column / width);
            Candidate selected = null;
            int validSurfaces = 0;
            for (int y = bounds.maxY(); y >= bounds.minY(); y--) {
                final BlockPos floor = new BlockPos(x, y, z);
                if (level.getBlockState(floor).isAir()) {
                    continue;
                }

                final BlockPos localSpawn = floor.above();
                if (!level.getBlockState(localSpawn).isAir()
                        || !level.getFluidState(localSpawn).isEmpty()
                        || !level.getBlockState(localSpawn.above()).isAir()
                        || !level.getFluidState(localSpawn.above()).isEmpty()) {
                    continue;
                }

                final Vec3 worldFeet = projectFeet(subLevel, localSpawn);
                final BlockPos worldSpawn = BlockPos.containing(worldFeet);
                if (!new ChunkPos(worldSpawn).equals(chunk)
                        || !level.getBlockState(worldSpawn).isAir()
                        || !level.getFluidState(worldSpawn).isEmpty()
                        || !level.getBlockState(worldSpawn.above()).isAir()
                        || !level.getFluidState(worldSpawn.above()).isEmpty()) {
                    continue;
                }

                // Same uniform one-pass choice as in the other findProjectedSpawn, here over the
                // free spots in this column.
                validSurfaces++;
                if (level.random.nextInt(validSurfaces) == 0) {
                    selected = new Candidate(subLevel, localSpawn.immutable());
                }
            }
            if (selected != null) {
                return selected;
            }
        }
        return null;
    }

    /**
     * Maps the chunk's 16 by 16 world column into the plot's X/Z range. The vertical extent of the
     * slice is the sub-level's world height. The result is padded by one block each way to absorb
     * rounding and clamped to the plot bounds. It returns null when the sub-level's world box does
     * not overlap the chunk, or when nothing remains after clamping.
     */
    @Nullable
    private static ColumnBounds projectedChunkColumns(
            final ServerSubLevel subLevel,
            final ChunkPos chunk,
            final BoundingBox3ic localBounds
    ) {
        final BoundingBox3dc worldBounds = subLevel.boundingBox();
        final double worldMinX = chunk.x * 16.0D;
        final double worldMaxX = worldMinX + 16.0D;
        final double worldMinZ = chunk.z * 16.0D;
        final double worldMaxZ = worldMinZ + 16.0D;
        // Strict comparisons mean that a sub-level whose world box only touches a chunk edge
        // counts as not overlapping.
        if (worldBounds.maxX() <= worldMinX
                || worldBounds.minX() >= worldMaxX
                || worldBounds.maxZ() <= worldMinZ
                || worldBounds.minZ() >= worldMaxZ) {
            return null;
        }

        // Transform the eight corners of the chunk slice into local space and take their extent
        double localMinX = Double.POSITIVE_INFINITY;
        double localMaxX = Double.NEGATIVE_INFINITY;
        double localMinZ = Double.POSITIVE_INFINITY;
        double localMaxZ = Double.NEGATIVE_INFINITY;
        for (int corner = 0; corner < 8; corner++) {
            // Bits 0, 1 and 2 of the corner index pick the min or max of X, Y and Z, which covers
            // all eight combinations.
            final double x = (corner & 1) == 0 ? worldMinX : worldMaxX;
            final double y = (corner & 2) == 0 ? worldBounds.minY() : worldBounds.maxY();
            final double z = (corner & 4) == 0 ? worldMinZ : worldMaxZ;
            final Vec3 local = subLevel.logicalPose().transformPositionInverse(new Vec3(x, y, z));
            localMinX = Math.min(localMinX, local.x);
            localMaxX = Math.max(localMaxX, local.x);
            localMinZ = Math.min(localMinZ, local.z);
            localMaxZ = Math.max(localMaxZ, local.z);
        }

        // Floor and ceil, plus the one-block pad, widen the range to whole columns. For example, a
        // local X span of 3.2 to 18.7 becomes 2 to 20 before clamping.
        final int minX = Math.max(localBounds.minX(), Mth.floor(localMinX) - 1);
        final int maxX = Math.min(localBounds.maxX(), Mth.ceil(localMaxX) + 1);
        final int minZ = Math.max(localBounds.minZ(), Mth.floor(localMinZ) - 1);
        final int maxZ = Math.min(localBounds.maxZ(), Mth.ceil(localMaxZ) + 1);
        return minX <= maxX && minZ <= maxZ ? new ColumnBounds(minX, maxX, minZ, maxZ) : null;
    }

    /**
     * Uses the bottom center of the local block, so the feet stand on the floor and are centered
     * in the column.
     */
    private static Vec3 projectFeet(final ServerSubLevel subLevel, final BlockPos localSpawn) {
        return subLevel.logicalPose().transformPosition(
                new Vec3(localSpawn.getX() + 0.5D, localSpawn.getY(), localSpawn.getZ() + 0.5D)
        );
    }

    /**
     * Checks whether the parent world holds the sub-level up. It probes up to GROUNDING_SAMPLES
     * columns under its world bounding box. In each column it looks at the block containing the
     * box bottom and the two blocks below it. A non-fluid block with a collision shape counts as
     * support when its top is between 0.1 below and 0.35 above the box bottom.
     */
    private static boolean computeParentGroundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
        final BoundingBox3dc bounds = subLevel.boundingBox();
        final int minX = Mth.floor(bounds.minX());
        // The small subtraction keeps a box edge that lies exactly on a block boundary from adding
        // the next column. For example, minX 3.0 and maxX 5.0 gives columns 3 and 4.
        final int maxX = Mth.floor(bounds.maxX() - 0.0001D);
        final int minZ = Mth.floor(bounds.minZ());
        final int maxZ = Mth.floor(bounds.maxZ() - 0.0001D);
        final int width = maxX - minX + 1;
        final int depth = maxZ - minZ + 1;
        if (width <= 0 || depth <= 0) {
            return false;
        }

        final long columns = (long) width * depth;
        final int checks = (int) Math.min(columns, GROUNDING_SAMPLES);
        for (int sample = 0; sample < checks; sample++) {
            final int x;
            final int z;
            // A small footprint is walked column by column in rows of width. A larger one is
            // sampled at evenly spaced column indices across the whole area.
            if (columns <= GROUNDING_SAMPLES) {
                x = minX + sample % width;
                z = minZ + sample / width;
            } else {
                final long column = (sample * columns) / checks;
                x = minX + (int) (column % width);
                z = minZ + (int) (column / width);
            }
            // The small addition keeps a bottom sitting a hair below a whole number from starting
            // one block lower.
            final int firstY = Mth.floor(bounds.minY() + 0.0001D);
            for (int y = firstY; y >= firstY - 2; y--) {
                final BlockPos parentBelow = new BlockPos(x, y, z);
                final BlockState parentState = level.getBlockState(parentBelow);
                if (parentState.isAir() || !parentState.getFluidState().isEmpty()) {
                    continue;
                }
                final VoxelShape collision = parentState.getCollisionShape(level, parentBelow);
                if (collision.isEmpty()) {
                    continue;
                }
                final double supportTop = y + collision.max(Direction.Axis.Y);
                final double gap = bounds.minY() - supportTop;
                // For example, with the box bottom at 64.2 the scan starts at y = 64. A full block
                // there has its top at 65, so the gap is -0.8 and it is skipped. At y = 63 the top
                // is 64, the gap is 0.2, and the sub-level counts as grounded.
                if (gap >= -0.1D && gap <= 0.35D) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cheap checks (removed, linear speed, angular speed) run before the cached ground-support
     * lookup. So a moving sub-level never triggers a block scan.
     */
    public static boolean isRestingOnGround(final ServerLevel level, final ServerSubLevel subLevel) {
        return !subLevel.isRemoved()
                && subLevel.latestLinearVelocity.lengthSquared() <= MAX_LINEAR_SPEED_SQR
                && subLevel.latestAngularVelocity.lengthSquared() <= MAX_ANGULAR_SPEED_SQR
                && hasGroundSupport(level, subLevel);
    }

    private static boolean hasGroundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
        return spawnCache(level).groundSupport(level, subLevel);
    }

    /**
     * A sub-level counts as grounded if the parent world supports it directly. When the config
     * allows, it also counts if its rope connection is anchored to the world, or if any other
     * connected, live sub-level has direct parent support. The connected sub-levels' own
     * rope-derived support is not used, so this check never recurses.
     */
    private static boolean computeGroundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
        if (hasParentGroundSupport(level, subLevel)) {
            return true;
        }
        if (!DecayingRealityConfig.get(DecayingRealityConfig.ROPE_CONNECTIONS_TRANSFER_GROUNDING)) {
            return false;
        }

        final ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        if (container == null) {
            return false;
        }
        final SimulatedRopeGrounding.Connection connection = SimulatedRopeGrounding.connectedTo(
                level,
                subLevel.getUniqueId()
        );
        if (connection.worldAnchored()) {
            return true;
        }
        for (final UUID id : connection.subLevelIds()) {
            if (!id.equals(subLevel.getUniqueId())
                    && container.getSubLevel(id) instanceof ServerSubLevel connected
                    && !connected.isRemoved()
                    && hasParentGroundSupport(level, connected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasParentGroundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
        return spawnCache(level).parentGroundSupport(level, subLevel);
    }

    /**
     * Creates the level's cache the first time it is needed. All cache methods run prepare first,
     * so stale state is dropped before any read.
     */
    private static SpawnCache spawnCache(final ServerLevel level) {
        return SPAWN_CACHES.computeIfAbsent(level, ignored -> new SpawnCache());
    }

    /**
     * Re-checks a cached surface without a column scan. It needs a non-air floor, a free two-block
     * spot in the plot, and a free two-block world spot in the same chunk. These are the block
     * conditions findSurface used when it chose the spot.
     */
    private static boolean isCachedSurfaceValid(
            final ServerLevel level,
            final ChunkPos chunk,
            final ServerSubLevel subLevel,
            final BlockPos localSpawn
    ) {
        final BlockPos floor = localSpawn.below();
        if (level.getBlockState(floor).isAir()
                || !level.getBlockState(localSpawn).isAir()
                || !level.getFluidState(localSpawn).isEmpty()
                || !level.getBlockState(localSpawn.above()).isAir()
                || !level.getFluidState(localSpawn.above()).isEmpty()) {
            return false;
        }
        final BlockPos worldSpawn = BlockPos.containing(projectFeet(subLevel, localSpawn));
        return new ChunkPos(worldSpawn).equals(chunk)
                && level.getBlockState(worldSpawn).isAir()
                && level.getFluidState(worldSpawn).isEmpty()
                && level.getBlockState(worldSpawn.above()).isAir()
                && level.getFluidState(worldSpawn.above()).isEmpty();
    }

    public static void resetDiagnostics() {
        categoryCalls = 0;
        candidatesFound = 0;
        subLevelAttempts = 0;
        validPositions = 0;
        eventChecksPassed = 0;
        mobsSpawned = 0;
        rejectedType = 0;
        rejectedBiomeList = 0;
        rejectedGround = 0;
        rejectedRules = 0;
        rejectedFilter = 0;
        rejectedLocalCollision = 0;
        rejectedWorldCollision = 0;
        rejectedParentSpace = 0;
        rejectedNoPlayer = 0;
        rejectedNearPlayer = 0;
        rejectedNearWorldSpawn = 0;
        rejectedChunk = 0;
    }

    /**
     * Takes a snapshot of all counters and then zeroes them, so each call reports only what
     * happened since the previous consume or reset.
     */
    public static SpawnDiagnostics consumeDiagnostics() {
        final SpawnDiagnostics result = new SpawnDiagnostics(
                categoryCalls, candidatesFound, subLevelAttempts, validPositions, eventChecksPassed, mobsSpawned,
                rejectedType, rejectedBiomeList, rejectedGround, rejectedRules, rejectedFilter,
                rejectedLocalCollision, rejectedWorldCollision, rejectedParentSpace, rejectedNoPlayer,
                rejectedNearPlayer, rejectedNearWorldSpawn, rejectedChunk
        );
        resetDiagnostics();
        return result;
    }

    /**
     * Snapshot of the spawn counters. The first six follow the spawn pipeline in order, and the
     * rest count rejections by reason.
     */
    public record SpawnDiagnostics(
            long categoryCalls,
            long candidatesFound,
            long subLevelAttempts,
            long validPositions,
            long eventChecksPassed,
            long mobsSpawned,
            long rejectedType,
            long rejectedBiomeList,
            long rejectedGround,
            long rejectedRules,
            long rejectedFilter,
            long rejectedLocalCollision,
            long rejectedWorldCollision,
            long rejectedParentSpace,
            long rejectedNoPlayer,
            long rejectedNearPlayer,
            long rejectedNearWorldSpawn,
            long rejectedChunk
    ) {
        @Override
        public String toString() {
            // Renders the counters as one line with shortened labels. Pipeline counts come first
            // and rejection counts are grouped in brackets.
            return "calls=" + categoryCalls
                    + ", candidates=" + candidatesFound
                    + ", sublevelAttempts=" + subLevelAttempts
                    + ", valid=" + validPositions
                    + ", eventPassed=" + eventChecksPassed
                    + ", spawned=" + mobsSpawned
                    + "; reject[type=" + rejectedType
                    + ", biome=" + rejectedBiomeList
                    + ", ground=" + rejectedGround
                    + ", rules=" + rejectedRules
                    + ", filter=" + rejectedFilter
                    + ", localCollision=" + rejectedLocalCollision
                    + ", worldCollision=" + rejectedWorldCollision
                    + ", parentSpace=" + rejectedParentSpace
                    + ", noPlayer=" + rejectedNoPlayer
                    + ", nearPlayer=" + rejectedNearPlayer
                    + ", nearWorldSpawn=" + rejectedNearWorldSpawn
                    + ", chunk=" + rejectedChunk + "]";
        }
    }

    /**
     * A spawn spot found by findProjectedSpawn: the sub-level, the local plot position, the mapped
     * world feet point, and the world block holding that point.
     */
    public record ProjectedSpawn(
            ServerSubLevel subLevel,
            BlockPos localSpawn,
            Vec3 worldFeet,
            BlockPos worldSpawn
    ) {
    }

    /**
     * Per-level cache of the costly lookups. Chunk-to-sub-level lists are rebuilt every tick, and
     * surfaces last 40 to 79 ticks, with null results cached as well. Ground and parent-ground
     * results last only the current tick.
     */
    private static final class SpawnCache {
        private static final long CLEANUP_INTERVAL_TICKS = 200L;

        /**
         * Keys are packed chunk coordinates. Values are immutable lists of the IDs of live
         * sub-levels whose world box overlaps the chunk.
         */
        private final Map<Long, List<UUID>> subLevelsByChunk = new HashMap<>();
        private final Map<SurfaceKey, SurfaceCacheEntry> surfaces = new HashMap<>();
        private final Map<UUID, BooleanCacheEntry> groundSupport = new HashMap<>();
        private final Map<UUID, BooleanCacheEntry> parentGroundSupport = new HashMap<>();
        /**
         * Long.MIN_VALUE marks "never run", so the first prepare clears the chunk lists and runs a
         * cleanup straight away.
         */
        private long chunkLookupTick = Long.MIN_VALUE;
        private long lastCleanupTick = Long.MIN_VALUE;
        private long lastSeenTick = Long.MIN_VALUE;

        private void prepare(final long gameTime) {
            // If the game time goes backwards, all expiry times may now be far in the future, so
            // every map is emptied.
            if (gameTime < lastSeenTick) {
                subLevelsByChunk.clear();
                surfaces.clear();
                groundSupport.clear();
                parentGroundSupport.clear();
                lastCleanupTick = gameTime;
            }
            lastSeenTick = gameTime;

            if (chunkLookupTick != gameTime) {
                subLevelsByChunk.clear();
                chunkLookupTick = gameTime;
            }
            // Expired entries are only removed every 200 ticks. Between cleanups, each lookup
            // checks expiry itself and ignores stale entries.
            if (lastCleanupTick == Long.MIN_VALUE || gameTime - lastCleanupTick >= CLEANUP_INTERVAL_TICKS) {
                surfaces.values().removeIf(entry -> entry.expiresAt() <= gameTime);
                groundSupport.values().removeIf(entry -> entry.expiresAt() <= gameTime);
                parentGroundSupport.values().removeIf(entry -> entry.expiresAt() <= gameTime);
                lastCleanupTick = gameTime;
            }
        }

        private List<UUID> subLevelsForChunk(
                final ServerLevel level,
                final ServerSubLevelContainer container,
                final ChunkPos chunk
        ) {
            final long gameTime = level.getGameTime();
            prepare(gameTime);
            final long chunkKey = ChunkPos.asLong(chunk.x, chunk.z);
            return subLevelsByChunk.computeIfAbsent(chunkKey, ignored -> {
                final double minX = chunk.x * 16.0D;
                final double maxX = minX + 16.0D;
                final double minZ = chunk.z * 16.0D;
                final double maxZ = minZ + 16.0D;
                final List<UUID> matches = new ArrayList<>();
                for (final ServerSubLevel subLevel : container.getAllSubLevels()) {
                    if (subLevel.isRemoved()) {
                        continue;
                    }
                    final BoundingBox3dc bounds = subLevel.boundingBox();
                    // Open-interval overlap, matching projectedChunkColumns, so a box that only
                    // touches the chunk edge is not listed.
                    if (bounds.maxX() > minX && bounds.minX() < maxX
                            && bounds.maxZ() > minZ && bounds.minZ() < maxZ) {
                        matches.add(subLevel.getUniqueId());
                    }
                }
                return List.copyOf(matches);
            });
        }

        @Nullable
        private Candidate surfaceForChunk(
                final ServerLevel level,
                final ChunkPos chunk,
                final ServerSubLevel subLevel,
                final BoundingBox3ic bounds
        ) {
            final long gameTime = level.getGameTime();
            prepare(gameTime);
            final SurfaceKey key = new SurfaceKey(subLevel.getUniqueId(), ChunkPos.asLong(chunk.x, chunk.z));
            final SurfaceCacheEntry cached = surfaces.get(key);
            if (cached != null && cached.expiresAt() > gameTime) {
                if (cached.localSpawn() == null) {
                    return null;
                }
                if (isCachedSurfaceValid(level, chunk, subLevel, cached.localSpawn())) {
                    return new Candidate(subLevel, cached.localSpawn());
                }
            }

            final Candidate found = findSurface(level, chunk, subLevel, bounds);
            final long expiresAt = cacheExpiry(gameTime, key, SURFACE_CACHE_MIN_TICKS, SURFACE_CACHE_JITTER_TICKS);
            // Null results are stored too, so a chunk with no surface on this sub-level is not
            // searched again until the entry expires.
            surfaces.put(key, new SurfaceCacheEntry(found == null ? null : found.localSpawn().immutable(), expiresAt));
            return found;
        }

        private boolean groundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
            final long gameTime = level.getGameTime();
            prepare(gameTime);
            final UUID key = subLevel.getUniqueId();
            final BooleanCacheEntry cached = groundSupport.get(key);
            if (cached != null && cached.expiresAt() > gameTime) {
                return cached.value();
            }
            final boolean value = computeGroundSupport(level, subLevel);
            groundSupport.put(key, new BooleanCacheEntry(value, gameTime + GROUNDING_CACHE_TICKS));
            return value;
        }

        private boolean parentGroundSupport(final ServerLevel level, final ServerSubLevel subLevel) {
            final long gameTime = level.getGameTime();
            prepare(gameTime);
            final UUID key = subLevel.getUniqueId();
            final BooleanCacheEntry cached = parentGroundSupport.get(key);
            if (cached != null && cached.expiresAt() > gameTime) {
                return cached.value();
            }
            final boolean value = computeParentGroundSupport(level, subLevel);
            parentGroundSupport.put(key, new BooleanCacheEntry(value, gameTime + GROUNDING_CACHE_TICKS));
            return value;
        }

        // Per-key jitter so cached entries don't all expire on the same tick
        private static long cacheExpiry(final long gameTime, final Object key, final int minimum, final int jitter) {
            // floorMod keeps the jitter between 0 and jitter - 1 even for a negative hash code.
            // For example, hash -7 with jitter 40 gives 33.
            return gameTime + minimum + Math.floorMod(key.hashCode(), jitter);
        }
    }

    /**
     * Inclusive plot-column range to sample. The minimum is never above the maximum, because
     * projectedChunkColumns returns null otherwise.
     */
    private record ColumnBounds(int minX, int maxX, int minZ, int maxZ) {
    }

    private record SurfaceKey(UUID subLevelId, long chunk) {
    }

    /**
     * A null localSpawn records that the last search found no surface for this sub-level and
     * chunk.
     */
    private record SurfaceCacheEntry(@Nullable BlockPos localSpawn, long expiresAt) {
    }

    private record BooleanCacheEntry(boolean value, long expiresAt) {
    }

    /**
     * A spawn origin: the sub-level and a free local plot position above a non-air floor.
     */
    private record Candidate(ServerSubLevel subLevel, BlockPos localSpawn) {
    }
}
