// Stand-in for Minecraft's Level: blocks in a map, entities in a list, game and day time, a seedable random,
// and the particles and sounds it was asked to show, recorded.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Set<ChunkPos> chunks = new HashSet<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final WorldBorder worldBorder = new WorldBorder();
    public final List<EmittedParticle> particles = new ArrayList<>();
    public final List<PlayedSound> sounds = new ArrayList<>();
    private BlockPos sharedSpawn = BlockPos.ZERO;
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean isClientSide, long seed) {
        this.dimension = dimension;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
        this.random = RandomSource.create(seed);
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public RegistryAccess registryAccess() { return registryAccess; }
    /**
     * Build height is fixed for every dimension here, while in Minecraft it comes from the
     * dimension type, so the Nether spans 0 to 256.
     */
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    @Override
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }
    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Any height is accepted and the flags trigger no neighbour updates here, while Minecraft
     * rejects positions outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        getChunkAt(pos);
        sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    // The positions holding a block other than air.
    public Set<BlockPos> getPlacedBlockPositions() { return Collections.unmodifiableSet(blocks.keySet()); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}
    /**
     * Only binds the level, whereas Minecraft also stores the entity in its chunk.
     */
    public void setBlockEntity(BlockEntity blockEntity) { blockEntity.setLevel(this); }

    // A chunk counts as loaded once anything has been placed in or asked of it.
    public LevelChunk getChunkAt(BlockPos pos) {
        ChunkPos chunk = new ChunkPos(pos);
        chunks.add(chunk);
        return new LevelChunk(chunk);
    }

    public boolean hasChunkAt(BlockPos pos) { return chunks.contains(new ChunkPos(pos)); }

    // The block above the top one that counts for the type: any block for WORLD_SURFACE, else one with collision
    // or a fluid.
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        for (int y = getMaxBuildHeight() - 1; y >= getMinBuildHeight(); y--) {
            BlockPos at = new BlockPos(pos.getX(), y, pos.getZ());
            BlockState state = getBlockState(at);
            if (type == Heightmap.Types.WORLD_SURFACE ? !state.isAir()
                    : !state.getCollisionShape(this, at).isEmpty() || !state.getFluidState().isEmpty()) {
                return at.above();
            }
        }
        return new BlockPos(pos.getX(), getMinBuildHeight(), pos.getZ());
    }

    public WorldBorder getWorldBorder() { return worldBorder; }
    public BlockPos getSharedSpawnPos() { return sharedSpawn; }
    public void setDefaultSpawnPos(BlockPos pos) { sharedSpawn = pos; }
    /**
     * Fixed at normal instead of the world's setting, and the regional difficulty below ignores
     * position and time.
     */
    public Difficulty getDifficulty() { return Difficulty.NORMAL; }
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty()); }
    @Override
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    /**
     * Day time always advances here, whereas in Minecraft it stops when the daylight cycle rule is
     * off.
     */
    protected void tickTime() {
        gameTime++;
        dayTime++;
    }

    public List<Entity> getEntities() { return entities; }
    public List<? extends Player> players() { return entitiesOf(Player.class); }
    protected <T> List<T> entitiesOf(Class<T> type) { return entities.stream().filter(type::isInstance).map(type::cast).toList(); }

    public boolean addFreshEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entitiesOf(type).stream().filter(entity -> entity.getBoundingBox().intersects(box) && filter.test(entity)).toList();
    }

    // A negative distance means no limit.
    @Nullable
    public Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        // The creative flag is ignored here, whereas in Minecraft true also skips creative
        // players.
        Player nearest = null;
        double best = distance < 0.0D ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            if (player.distanceToSqr(x, y, z) < best) {
                nearest = player;
                best = player.distanceToSqr(x, y, z);
            }
        }
        return nearest;
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // Records the particle, whereas Minecraft's server level shows nothing for this call.
        particles.add(new EmittedParticle(particle, x, y, z, 1));
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Records the sound, whereas Minecraft sends it to nearby players other than the one
        // given.
        sounds.add(new PlayedSound(pos, sound, source, volume, pitch));
    }

    public record EmittedParticle(ParticleOptions type, double x, double y, double z, int count) {
    }

    public record PlayedSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
