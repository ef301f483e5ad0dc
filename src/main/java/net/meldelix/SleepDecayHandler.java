/*
 * Tracks each player's streak of consecutive completed nights of sleep and escalates the penalties
 * as it grows. onSleepFinished raises the streak and applies wake effects, and onPlayerTick resets
 * it once a new day starts without the previous night completed. onSleepAttempt reads the same
 * streak to spawn ambush phantoms, at most once per night, and some of them become phasing
 * phantoms that onEntityTick keeps free of collision. All state is kept in a compound inside the
 * player's persistent data, reached through sleepData, and normalizeBackwardTime clears the
 * per-night markers whenever the day index moves backwards.
 */
package net.meldelix;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.level.SleepFinishedTimeEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class SleepDecayHandler {
    /**
     * Keys inside the per-player compound that sleepData creates under PERSISTED_TAG; the night
     * and day values are indices from dayIndex.
     */
    private static final String PLAYER_DATA = "decayingreality_sleep_decay";
    private static final String STREAK = "consecutive_sleeps";
    private static final String LAST_COMPLETED_NIGHT = "last_completed_night";
    private static final String LAST_EVALUATED_DAY = "last_evaluated_day";
    private static final String LAST_AMBUSH_NIGHT = "last_ambush_night";
    /**
     * Boolean tags written to a phantom's own persistent data: AMBUSH_PHANTOM lets onPlayerDamaged
     * tell mod-spawned phantoms from natural ones, and PHASE_PHANTOM marks the ones onEntityTick
     * keeps without collision.
     */
    private static final String AMBUSH_PHANTOM = "decayingreality_sleep_ambush_phantom";
    private static final String PHASE_PHANTOM = "decayingreality_phase_phantom";
    private static final String PERSISTED_TAG = "PlayerPersisted";
    private static final long TICKS_PER_DAY = 24000L;

    private SleepDecayHandler() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // Checked only at registration, so changing the setting later neither adds nor removes the
        // command; showStatus checks it again when run.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)) return;
        event.getDispatcher().register(Commands.literal("sleepdecay")
                .requires(source -> source.hasPermission(2))
                .executes(context -> showStatus(context.getSource()))
                .then(Commands.literal("status")
                        .executes(context -> showStatus(context.getSource()))));
    }

    @SubscribeEvent
    public static void onSleepAttempt(CanPlayerSleepEvent event) {
        // A non-null problem means the game has already refused the bed, so refused attempts never
        // spawn phantoms.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)
                || !DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_PHANTOM_AMBUSHES_ENABLED)
                || event.getProblem() != null
                || !(event.getLevel() instanceof ServerLevel level)) return;

        ServerPlayer player = event.getEntity();
        CompoundTag data = sleepData(player);
        normalizeBackwardTime(data, dayIndex(level));
        // The streak counts completed nights, so this attempt would be sleep number streak + 1 if
        // it completes.
        int nextSleepNumber = data.getInt(STREAK) + 1;
        int startNight = DecayingRealityConfig.get(DecayingRealityConfig.PHANTOM_AMBUSH_START_NIGHT);
        if (nextSleepNumber < startNight) return;

        long night = nightIndex(level);
        // The marker is written before spawning, so clicking the bed again during the same night
        // spawns nothing more.
        if (data.contains(LAST_AMBUSH_NIGHT, Tag.TAG_LONG) && data.getLong(LAST_AMBUSH_NIGHT) == night) return;
        data.putLong(LAST_AMBUSH_NIGHT, night);

        // The number of phantoms grows by one per night past the start and is capped; with a start
        // of 5 and a cap of 3, sleeps 5, 6 and 7 spawn 1, 2 and 3, and later sleeps stay at 3.
        int count = Math.min(
                DecayingRealityConfig.get(DecayingRealityConfig.MAX_SLEEP_PHANTOMS),
                nextSleepNumber - startNight + 1
        );
        for (int i = 0; i < count; i++) spawnAmbushPhantom(level, player);
    }

    @SubscribeEvent
    public static void onSleepFinished(SleepFinishedTimeEvent event) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;

        long completedNight = nightIndex(level);
        for (ServerPlayer player : level.players()) {
            // Only players still in bed when the night is skipped get credit, so anyone who left
            // the bed or was woken by an ambush keeps their streak unchanged.
            if (!player.isSleeping()) continue;
            CompoundTag data = sleepData(player);
            normalizeBackwardTime(data, completedNight);

            // Count each player at most once per night.
            if (data.contains(LAST_COMPLETED_NIGHT, Tag.TAG_LONG)
                    && data.getLong(LAST_COMPLETED_NIGHT) == completedNight) continue;

            int sleepNumber = data.getInt(STREAK) + 1;
            data.putInt(STREAK, sleepNumber);
            // onPlayerTick expects this value to equal the new day index minus one once the day
            // rolls over, or it resets the streak.
            data.putLong(LAST_COMPLETED_NIGHT, completedNight);
            applyWakeEffects(level, player, sleepNumber);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)) return;
        // Runs about once a second (every 20 ticks of this player) rather than every tick.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.tickCount % 20 != 0) return;

        CompoundTag data = sleepData(player);
        long currentDay = dayIndex(player.serverLevel());
        // The first check only records the day, so a player with no history is never reset on
        // their first tick.
        if (!data.contains(LAST_EVALUATED_DAY, Tag.TAG_LONG)) {
            data.putLong(LAST_EVALUATED_DAY, currentDay);
            return;
        }

        normalizeBackwardTime(data, currentDay);
        long lastEvaluatedDay = data.getLong(LAST_EVALUATED_DAY);
        if (currentDay <= lastEvaluatedDay) return;

        // The streak breaks unless the previous night was completed.
        long previousNight = currentDay - 1;
        // For example, if the last completed night is 4 and the day becomes 5, the streak stays;
        // if the day jumps to 6 with no sleep on night 5, the streak drops to 0.
        if (!data.contains(LAST_COMPLETED_NIGHT, Tag.TAG_LONG)
                || data.getLong(LAST_COMPLETED_NIGHT) != previousNight) {
            data.putInt(STREAK, 0);
        }
        data.putLong(LAST_EVALUATED_DAY, currentDay);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Pre event) {
        if (!(event.getEntity() instanceof Phantom phantom)
                || !phantom.getPersistentData().getBoolean(PHASE_PHANTOM)) return;
        // Turning either setting off strips the tag and restores collision, so existing phase
        // phantoms become ordinary ones for good.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)
                || !DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_PHASE_PHANTOMS_ENABLED)) {
            phantom.noPhysics = false;
            phantom.getPersistentData().remove(PHASE_PHANTOM);
            return;
        }

        // Set again on every tick, so the flag follows the persistent tag rather than relying on
        // the value set at spawn.
        phantom.noPhysics = true;
        // Emits three soul-fire particles every fourth tick, spread over roughly the phantom's
        // body box.
        if (phantom.level() instanceof ServerLevel level && phantom.tickCount % 4 == 0) {
            level.sendParticles(
                    ParticleTypes.SOUL_FIRE_FLAME,
                    phantom.getX(),
                    phantom.getY() + phantom.getBbHeight() * 0.5,
                    phantom.getZ(),
                    3,
                    phantom.getBbWidth() * 0.45,
                    phantom.getBbHeight() * 0.35,
                    phantom.getBbWidth() * 0.45,
                    0.01
            );
        }
    }

    @SubscribeEvent
    public static void onPlayerDamaged(LivingDamageEvent.Post event) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)
                || !DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_PHANTOM_AMBUSHES_ENABLED)) return;
        // Only damage from phantoms this class spawned wakes the sleeper, so natural phantom
        // attacks leave the sleep in progress.
        if (event.getEntity() instanceof ServerPlayer player
                && player.isSleeping()
                && event.getSource().getEntity() instanceof Phantom phantom
                && phantom.getPersistentData().getBoolean(AMBUSH_PHANTOM)) {
            player.stopSleepInBed(false, true);
        }
    }

    private static void spawnAmbushPhantom(ServerLevel level, ServerPlayer player) {
        Phantom phantom = EntityType.PHANTOM.create(level);
        if (phantom == null) return;

        // Each phantom rolls separately, so one ambush can mix phasing and ordinary phantoms.
        boolean phase = DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_PHASE_PHANTOMS_ENABLED)
                && level.random.nextDouble() < DecayingRealityConfig.get(DecayingRealityConfig.PHASE_PHANTOM_CHANCE);
        BlockPos spawnPos = findSpawnPosition(level, player, phantom, phase);
        // Repositions the phantom with a random yaw, replacing the position that findSpawnPosition
        // used for its collision probe.
        phantom.moveTo(spawnPos, level.random.nextFloat() * 360.0F, 0.0F);
        phantom.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
        phantom.setTarget(player);
        phantom.getPersistentData().putBoolean(AMBUSH_PHANTOM, true);
        if (phase) {
            phantom.getPersistentData().putBoolean(PHASE_PHANTOM, true);
            phantom.noPhysics = true;
        }
        level.addFreshEntityWithPassengers(phantom);
    }

    private static BlockPos findSpawnPosition(ServerLevel level, ServerPlayer player, Phantom phantom, boolean phase) {
        // Each horizontal axis is 4 to 8 blocks from the player in either direction, and the
        // height is 6 to 10 blocks above.
        int offsetX = signedOffset(level, 4, 8);
        int offsetZ = signedOffset(level, 4, 8);
        BlockPos nearPlayer = player.blockPosition().offset(offsetX, 6 + level.random.nextInt(5), offsetZ);
        // Phasing phantoms pass through blocks, so their position is used without a collision
        // test.
        if (phase) return nearPlayer;

        // The phantom is moved here only so noCollision can test its bounding box at the candidate
        // spot.
        phantom.moveTo(nearPlayer, 0.0F, 0.0F);
        if (level.noCollision(phantom)) return nearPlayer;

        // If that spot is blocked, the phantom spawns 4 to 7 blocks above the highest
        // motion-blocking block of the same column, ignoring leaves.
        BlockPos surface = level.getHeightmapPos(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                new BlockPos(nearPlayer.getX(), 0, nearPlayer.getZ())
        );
        return surface.above(4 + level.random.nextInt(4));
    }

    private static int signedOffset(ServerLevel level, int minimum, int maximum) {
        // nextInt(maximum - minimum + 1) gives 0 to 4 for (4, 8), so the distance is 4 to 8 before
        // a random sign is applied.
        int distance = minimum + level.random.nextInt(maximum - minimum + 1);
        return level.random.nextBoolean() ? distance : -distance;
    }

    private static void applyWakeEffects(ServerLevel level, ServerPlayer player, int sleepNumber) {
        // Thresholds are by sleep number: the third completed night and onward gets particles and
        // sound, the fourth and onward also gets Mining Fatigue.
        if (sleepNumber >= 3
                && DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DREAM_EFFECTS_ENABLED)) {
            level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    player.getX(),
                    player.getY() + 1.0,
                    player.getZ(),
                    28,
                    0.8,
                    0.6,
                    0.8,
                    0.05
            );
            level.playSound(
                    null,
                    player.blockPosition(),
                    SoundEvents.PORTAL_TRIGGER,
                    SoundSource.AMBIENT,
                    0.55F,
                    0.6F
            );
        }

        if (sleepNumber >= 4
                && DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_MINING_FATIGUE_ENABLED)) {
            // 20 * 60 is 1200 ticks, one minute at 20 ticks per second; amplifier 0 is the first
            // level of the effect.
            player.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 20 * 60, 0));
        }
    }

    private static int showStatus(CommandSourceStack source) throws CommandSyntaxException {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.SLEEP_DECAY_ENABLED)) {
            source.sendFailure(Component.literal("Sleep decay is disabled."));
            return 0;
        }

        // Throws when the command is run by a non-player source such as the console.
        ServerPlayer player = source.getPlayerOrException();
        CompoundTag data = sleepData(player);
        // Uses dayIndex, which gives the same value as nightIndex, so the ambush check below
        // compares against the marker onSleepAttempt writes.
        long currentNight = dayIndex(player.serverLevel());
        normalizeBackwardTime(data, currentNight);
        int streak = data.getInt(STREAK);
        int nextSleep = streak + 1;
        int phantomStart = DecayingRealityConfig.get(DecayingRealityConfig.PHANTOM_AMBUSH_START_NIGHT);
        boolean ambushUsed = data.contains(LAST_AMBUSH_NIGHT, Tag.TAG_LONG)
                && data.getLong(LAST_AMBUSH_NIGHT) == currentNight;
        String lastCompleted = data.contains(LAST_COMPLETED_NIGHT, Tag.TAG_LONG)
                ? Long.toString(data.getLong(LAST_COMPLETED_NIGHT))
                : "none";
        source.sendSuccess(() -> Component.literal(
                "Sleep decay: " + streak + " completed consecutive night"
                        + (streak == 1 ? "" : "s") + "; next sleep is #" + nextSleep + "."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Thresholds: dream effects 3, Mining Fatigue 4, phantom ambush " + phantomStart + "."
        ), false);
        source.sendSuccess(() -> Component.literal(
                "Debug: current night " + currentNight + ", last completed " + lastCompleted
                        + ", ambush already triggered tonight: " + ambushUsed + "."
        ), false);
        // The streak becomes the command's integer result.
        return streak;
    }

    /**
     * After the world's time moves backwards, the day marker is pulled back and the night markers
     * are dropped so they cannot match a repeated night index; the streak itself is kept.
     */
    private static void normalizeBackwardTime(CompoundTag data, long currentDay) {
        if (!data.contains(LAST_EVALUATED_DAY, Tag.TAG_LONG)
                || currentDay >= data.getLong(LAST_EVALUATED_DAY)) return;
        data.putLong(LAST_EVALUATED_DAY, currentDay);
        data.remove(LAST_COMPLETED_NIGHT);
        data.remove(LAST_AMBUSH_NIGHT);
    }

    private static long nightIndex(ServerLevel level) {
        // A night shares its index with the day it belongs to.
        return dayIndex(level);
    }

    private static long dayIndex(ServerLevel level) {
        // floorDiv keeps the indices consistent for negative times: dayTime 23999 gives 0, 24000
        // gives 1, and -1 gives -1.
        return Math.floorDiv(level.getDayTime(), TICKS_PER_DAY);
    }

    private static CompoundTag sleepData(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        // Missing compounds are created and attached first, so the returned tag belongs to the
        // player's data and changes made to it are kept.
        if (!persistent.contains(PERSISTED_TAG, Tag.TAG_COMPOUND)) {
            persistent.put(PERSISTED_TAG, new CompoundTag());
        }
        CompoundTag playerData = persistent.getCompound(PERSISTED_TAG);
        if (!playerData.contains(PLAYER_DATA, Tag.TAG_COMPOUND)) {
            playerData.put(PLAYER_DATA, new CompoundTag());
        }
        return playerData.getCompound(PLAYER_DATA);
    }
}
