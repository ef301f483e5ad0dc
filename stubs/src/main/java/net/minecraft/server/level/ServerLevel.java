// Stand-in for Minecraft's ServerLevel: the level the server ticks (time, the night skip, entities), its
// structures, spawn rules and path-type cache, and the navigations it tells of block changes.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.pathfinder.PathTypeCache;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final StructureManager structureManager = new StructureManager();
    private final ServerChunkCache chunkSource = new ServerChunkCache(new ChunkGenerator());
    private final PathTypeCache pathTypeCache = new PathTypeCache();
    // What may spawn naturally, per category, anywhere in the level (the game asks the biome).
    public final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawnLists = new EnumMap<>(MobCategory.class);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
        super(dimension, server.registryAccess(), false, seed);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }
    @Override
    public ServerLevel getLevel() { return this; }
    @Override
    public List<ServerPlayer> players() { return entitiesOf(ServerPlayer.class); }
    public StructureManager structureManager() { return structureManager; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public PathTypeCache getPathTypeCache() { return pathTypeCache; }
    public List<MobSpawnSettings.SpawnerData> spawnList(MobCategory category) { return spawnLists.getOrDefault(category, List.of()); }
    // Spawning runs only in loaded chunks, as the game limits it to entity-ticking ones.
    public boolean isNaturalSpawningAllowed(BlockPos pos) { return hasChunkAt(pos); }
    // No entity here carries passengers.
    public void addFreshEntityWithPassengers(Entity entity) { addFreshEntity(entity); }

    // Returns how many players were close enough (32 blocks) to be sent the particles.
    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double xDist, double yDist, double zDist, double speed) {
        // The spread and speed are ignored here; the game sends them with the particles.
        particles.add(new EmittedParticle(particle, x, y, z, count));
        return (int) players().stream().filter(player -> player.distanceToSqr(x, y, z) < 32.0D * 32.0D).count();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        pathTypeCache.invalidate(pos);
        List<PathNavigation> toRecompute = new ArrayList<>();
        for (Mob mob : entitiesOf(Mob.class)) {
            if (mob.getNavigation().shouldRecomputePath(pos)) {
                toRecompute.add(mob.getNavigation());
            }
        }
        toRecompute.forEach(PathNavigation::recomputePath);
    }

    // Night is when a bed can be used, as in the game.
    public boolean isNight() {
        // This answers by the clock in every dimension; in the game, a dimension with fixed time
        // is never night.
        long timeOfDay = Math.floorMod(getDayTime(), 24000L);
        return timeOfDay >= 12542L && timeOfDay <= 23459L;
    }

    public void tick() {
        List<ServerPlayer> players = players();
        if (!players.isEmpty() && players.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            long next = getDayTime() + 24000L;
            setDayTime(EventHooks.onSleepFinished(this, next - next % 24000L));
            players.forEach(player -> player.stopSleepInBed(false, false));
        }
        tickTime();
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved() && !NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity)).isCanceled()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    @Override
    public String toString() { return "ServerLevel[" + dimension().location() + "]"; }
}
