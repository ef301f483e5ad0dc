/*
 * Tests the sleep-decay feature by driving a player through real nights. sleep() sets the time to
 * 13000 of a given day and puts the player in the bed at BED. toMorning() ticks past the night
 * skip into the next day, and night() does both. The tests then read the streak from the
 * sleepdecay command's return value, along with recorded particles and sounds, the Mining Fatigue
 * effect and the phantoms spawned. Config lines passed at server start, or reloaded through
 * ConfigTracker mid-run, vary the ambush start night, the cap, phase phantoms and the feature
 * switch.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4, sleep decay: the streak of nights slept in a row, its wake effects, phantom ambushes and /sleepdecay. */
class SleepDecayTest {
    /**
     * The sleeper's bed; assertSpot measures phantom offsets from this position.
     */
    private static final BlockPos BED = new BlockPos(0, 64, 0);
    @TempDir
    Path folder;

    @Test
    void nightsInARowBringDreamsThenFatigueThenAmbushes() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = sleeper(server);
            ServerLevel level = player.serverLevel();
            for (int night = 1; night <= 6; night++) {
                // Cleared each night, so only this night's particles and sounds are compared.
                level.particles.clear();
                level.sounds.clear();
                List<Phantom> ambush = night(player, night - 1);
                // Ambush size is max(0, night - 4): none on nights 1 to 4, one on night 5, two on
                // night 6.
                assertEquals(Math.max(0, night - 4), ambush.size());
                for (Phantom phantom : ambush) {
                    assertSame(player, phantom.getTarget());
                    assertTrue(phantom.getPersistentData().getBoolean("decayingreality_sleep_ambush_phantom"));
                    // Each ambusher spawns 4 to 8 blocks off on both x and z, and 6 to 10 blocks
                    // above the bed.
                    assertSpot(phantom, 6, 10);
                }
                // The command's return value is the streak, which equals the number of the night
                // just completed.
                assertEquals(night, TestWorlds.run(player, "sleepdecay"));
                // From night 3 on, exactly one burst of 28 reverse-portal particles one block
                // above the player's feet, and exactly one portal-trigger sound.
                assertEquals(night < 3 ? List.of() : List.of(new Level.EmittedParticle(ParticleTypes.REVERSE_PORTAL,
                                player.getX(), player.getY() + 1.0, player.getZ(), 28)),
                        level.particles.stream().filter(p -> p.type() == ParticleTypes.REVERSE_PORTAL).toList());
                assertEquals(night < 3 ? List.of() : List.of(SoundEvents.PORTAL_TRIGGER),
                        level.sounds.stream().map(Level.PlayedSound::sound).toList());
                MobEffectInstance fatigue = player.getEffect(MobEffects.DIG_SLOWDOWN);
                // Given at the night skip, then 21 player ticks.
                assertEquals(night < 4 ? "none" : "1179/0", fatigue == null ? "none" : fatigue.getDuration() + "/" + fatigue.getAmplifier());
            }
        }
    }

    @Test
    void ambushesComeOncePerNightUpToTheCapAndOnlyTheirHitsWakeTheSleeper() {
        // Start night 2 with a cap of 1, so the second night, on day 1, already brings a phantom.
        try (MinecraftServer server = TestWorlds.server(folder, "sleepDecay.phantomStartNight = 2", "sleepDecay.maxPhantoms = 1")) {
            ServerPlayer player = sleeper(server);
            assertEquals(0, night(player, 0).size());
            assertEquals(1, sleep(player, 1).size());
            player.stopSleepInBed(true, true);
            // Getting up and lying down again on the same night brings none: one ambush per night.
            assertEquals(0, sleep(player, 1).size());
            toMorning(player, 1);
            List<Phantom> ambush = sleep(player, 2);
            assertEquals(1, ambush.size());
            // A hit from a phantom outside the ambush leaves the player asleep, but a hit from the
            // ambush phantom wakes them.
            player.hurt(DamageSource.mobAttack(EntityType.PHANTOM.create(player.level())), 1.0F);
            assertTrue(player.isSleeping());
            player.hurt(DamageSource.mobAttack(ambush.getFirst()), 1.0F);
            assertFalse(player.isSleeping());
            // Still day 2 after 121 ticks: awake, the player got no night skip, so the streak
            // stays at 2.
            TestWorlds.tick(server, 121);
            assertEquals(2, player.level().getDayTime() / 24000L);
            assertEquals(2, TestWorlds.run(player, "sleepdecay"));
        }
    }

    @Test
    void timeSetBackKeepsTheStreakAndASkippedNightEndsIt() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = sleeper(server);
            night(player, 0);
            // Setting the time back to 6000 of day 0 keeps a streak of 1.
            player.level().setDayTime(6000L);
            TestWorlds.tick(server, 20);
            assertEquals(1, TestWorlds.run(player, "sleepdecay"));
            // The debug line shows night 0 again, with no completed night recorded.
            assertEquals("Debug: current night 0, last completed none, ambush already triggered tonight: false.",
                    player.chatMessages().getLast().getString());
            // Without the marker the same night counts again.
            night(player, 0);
            assertEquals(2, TestWorlds.run(player, "sleepdecay"));
            // Jumping to 1000 of day 2 without sleeping through day 1's night resets the streak to
            // 0.
            player.level().setDayTime(2 * 24000L + 1000L);
            TestWorlds.tick(server, 20);
            assertEquals(0, TestWorlds.run(player, "sleepdecay"));
        }
    }

    @Test
    void phasePhantomsIgnoreBlocksUntilSwitchedOffAndOthersSpawnAboveThem() throws IOException {
        try (MinecraftServer server = TestWorlds.server(folder, "sleepDecay.phantomStartNight = 2", "sleepDecay.phasePhantomChance = 1.0")) {
            ServerPlayer player = sleeper(server);
            ServerLevel level = player.serverLevel();
            night(player, 0);
            Phantom phantom = sleep(player, 1).getFirst();
            // Eight ticks; flames are expected on those ticks whose tickCount, read before the
            // tick, is a multiple of 4.
            for (int tick = 0; tick < 8; tick++) {
                boolean flames = phantom.tickCount % 4 == 0;
                phantom.noPhysics = false; // as a reloaded entity has it
                level.particles.clear();
                server.tickServer();
                // Each tick sets noPhysics back after it was cleared.
                assertTrue(phantom.noPhysics);
                assertEquals(flames ? 1 : 0, level.particles.stream().filter(p -> p.type() == ParticleTypes.SOUL_FIRE_FLAME).count());
            }
            // The edited file is reloaded, as NeoForge does on a change.
            Path config = folder.resolve("serverconfig");
            // The rewritten file keeps phantomStartNight at 2, so the next night still ambushes,
            // and turns phase phantoms off.
            Files.writeString(config.resolve("decayingreality-server.toml"), "sleepDecay.phantomStartNight = 2\nsleepDecay.phasePhantomsEnabled = false\n");
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, config);
            level.particles.clear();
            TestWorlds.tick(server, 4);
            // Within four ticks the existing phantom loses noPhysics and its phase marker, and
            // emits no flames.
            assertFalse(phantom.noPhysics || phantom.getPersistentData().contains("decayingreality_phase_phantom"));
            assertTrue(level.particles.isEmpty());
            toMorning(player, 1);
            // A 17 by 17 block of stone from y 70 to 74 lies 6 to 10 above the bed at y 64,
            // exactly the height band where ambushers spawned before.
            TestWorlds.fill(level, Blocks.STONE, -8, 70, -8, 8, 74, 8);
            List<Phantom> ambush = sleep(player, 2);
            // Night 3 with start night 2 brings two phantoms, each placed 15 to 18 above the bed,
            // clear of the stone.
            assertEquals(2, ambush.size());
            ambush.forEach(p -> assertSpot(p, 15, 18));
        }
    }

    @Test
    void statusAnswersAnOpWithTheStreakNotTheConsoleNorWhenSwitchedOff() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = sleeper(server);
            night(player, 0);
            // The bare command and the status subcommand must print the same three lines.
            for (String command : List.of("sleepdecay", "/sleepdecay status")) {
                player.chatMessages().clear();
                assertEquals(1, TestWorlds.run(player, command));
                assertEquals(List.of("Sleep decay: 1 completed consecutive night; next sleep is #2.",
                        "Thresholds: dream effects 3, Mining Fatigue 4, phantom ambush 5.",
                        "Debug: current night 1, last completed 0, ambush already triggered tonight: false."),
                        player.chatMessages().stream().map(Component::getString).toList());
            }
            List<Component> told = new ArrayList<>();
            // A source with permission level 4 but no player returns 0 with the player-required
            // message, and the server's own source also returns 0.
            assertEquals(0, server.getCommands().performPrefixedCommand(new CommandSourceStack(told::add, 4, server, null), "sleepdecay"));
            assertEquals("A player is required to run this command here", told.getFirst().getString());
            assertEquals(0, server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), "sleepdecay status"));
        }
        try (MinecraftServer server = TestWorlds.server(folder, "features.sleepDecay = false")) {
            ServerPlayer player = sleeper(server);
            // With the feature off, six full nights in a row bring no phantoms.
            for (int day = 0; day < 6; day++) {
                assertEquals(0, night(player, day).size());
            }
            assertEquals(0, TestWorlds.run(player, "sleepdecay"));
            assertEquals(List.of("Sleep decay is disabled."), player.chatMessages().stream().map(Component::getString).toList());
            assertTrue(player.level().particles.isEmpty() && player.level().sounds.isEmpty());
            assertNull(player.getEffect(MobEffects.DIG_SLOWDOWN));
            // Besides no effects or messages, nothing is written under the player's persisted-data
            // key.
            assertFalse(player.getPersistentData().contains("PlayerPersisted"));
        }
    }

    private static ServerPlayer sleeper(MinecraftServer server) {
        return TestWorlds.join(server, server.overworld(), "Sleeper", 0.5, 64.0, 0.5);
    }

    // Gets into bed at 13000 of this day; returns the phantoms the attempt brought.
    private static List<Phantom> sleep(ServerPlayer player, long day) {
        List<Entity> before = List.copyOf(player.level().getEntities());
        player.level().setDayTime(13000L + 24000L * day);
        assertNull(player.startSleepInBed(BED));
        // New entities are cast to Phantom, so any other new entity fails the test here.
        return player.level().getEntities().stream().filter(entity -> !before.contains(entity)).map(Phantom.class::cast).toList();
    }

    // The night skip comes after 100 ticks asleep; then 20 ticks of the new day.
    private static void toMorning(ServerPlayer player, long day) {
        TestWorlds.tick(player.getServer(), 121);
        // Asserts that the day number advanced by exactly one.
        assertEquals(day + 1, player.level().getDayTime() / 24000L);
    }

    private static List<Phantom> night(ServerPlayer player, long day) {
        List<Phantom> ambush = sleep(player, day);
        toMorning(player, day);
        return ambush;
    }

    // The sleeper lies at BED, (0, 64, 0).
    private static void assertSpot(Phantom phantom, int minUp, int maxUp) {
        BlockPos at = phantom.blockPosition();
        int dx = Math.abs(at.getX()), dz = Math.abs(at.getZ()), up = at.getY() - BED.getY();
        // Passes only inside the square ring 4 to 8 blocks off on each horizontal axis, within the
        // given height band.
        assertTrue(dx >= 4 && dx <= 8 && dz >= 4 && dz <= 8 && up >= minUp && up <= maxUp, phantom.toString());
    }
}
