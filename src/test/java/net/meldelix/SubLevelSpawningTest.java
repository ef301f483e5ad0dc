/*
 * Checks natural monster spawning on sub-level decks that rest on the ground, rope links that
 * ground a floating deck through other decks or a world block, and the spawn debug command. The
 * spawn helper runs the vanilla monster pass twenty times for one chunk, with a spawn check that
 * always passes, and collects every mob the spawn callback reports. The on helper splits those
 * mobs by the sub-level each one tracks. Most tests build the same stone floor, player and resting
 * deck through the spawn-world helper, and deckSpawns repeats that setup in its own subfolder for
 * each changed case. Grounding is read from the mod's isRestingOnGround check and the rope
 * connection query.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;

import net.meldelix.TestWorlds.SpawnWorld;
import net.meldelix.pathfinding.SubLevelNaturalSpawning;
import net.meldelix.pathfinding.compat.SimulatedRopeGrounding;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7 natural spawning on grounded sub-levels, J8 rope grounding, J12 the spawn diagnostics command. */
class SubLevelSpawningTest {
    /**
     * Each test starts its servers here; deckSpawns and the switch cases use subfolders so their
     * worlds and configs stay apart.
     */
    @TempDir
    Path folder;

    /** Runs the monster pass twenty times for the chunk holding (x, z); returns the mobs the callback heard of. */
    static List<Mob> spawn(ServerLevel level, int x, int z) {
        List<Mob> told = new ArrayList<>();
        // Twenty passes give the monster category enough tries for deck and floor spawns to both
        // show up.
        for (int i = 0; i < 20; i++) {
            // The block at (x, 64, z) is used only to pick the chunk; the first lambda lets every
            // spawn position through, and the second records each spawned mob.
            NaturalSpawner.spawnCategoryForChunk(MobCategory.MONSTER, level, level.getChunkAt(new BlockPos(x, 64, z)),
                    (type, pos, chunk) -> true, (mob, chunk) -> told.add(mob));
        }
        return told;
    }

    static List<Mob> on(SubLevel deck, List<Mob> mobs) {
        // Compares the tracked sub-level by identity, so passing null keeps only mobs bound to no
        // sub-level.
        return mobs.stream().filter(mob -> Sable.HELPER.getTrackingSubLevel(mob) == deck).toList();
    }

    static List<Mob> mobs(ServerLevel level) {
        return level.getEntities().stream().filter(Mob.class::isInstance).map(Mob.class::cast).toList();
    }

    static BlockPos corner(SubLevel deck) {
        // The deck's blocks are filled from the plot's centre block, so that block is the deck's
        // first corner.
        return deck.getPlot().getCenterBlock();
    }

    @Test
    void zombiesSpawnStandingOnAGroundedDeck() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            // The chunk holding (44, 44) overlaps the deck, which rests at x, z 40..48.
            List<Mob> told = spawn(world.level(), 44, 44);
            List<Mob> onDeck = on(world.deck(), told);
            assertFalse(onDeck.isEmpty());
            for (Mob mob : onDeck) {
                Vec3 local = world.deck().logicalPose().transformPositionInverse(mob.position());
                // The deck is one block thick with its top at local y corner + 1, and posed at y
                // 64 that top is world y 65.
                assertEquals(corner(world.deck()).getY() + 1, local.y, 1e-9);
                assertTrue(mob.getX() > 40 && mob.getX() < 48 && mob.getZ() > 40 && mob.getZ() < 48 && mob.getY() == 65.0, mob.toString());
            }
            // The calls the mod skipped ran the world's own pass: zombies on the ground, bound to nothing.
            assertTrue(told.size() > onDeck.size());
            // Ground mobs stand on the stone floor's top at y 64.
            told.stream().filter(mob -> !onDeck.contains(mob)).forEach(mob -> {
                assertEquals(64.0, mob.getY());
                assertNull(Sable.HELPER.getTrackingSubLevel(mob));
            });
            // The callback must have heard of every mob now in the level, in the same order.
            assertEquals(told, mobs(world.level()));
            // The chunk holding (56, 8) lies away from the deck, so every mob spawned there must
            // be bound to nothing.
            List<Mob> noDeckHere = spawn(world.level(), 56, 8);
            assertFalse(noDeckHere.isEmpty());
            assertEquals(noDeckHere, on(null, noDeckHere));
        }
    }

    /** Runs the deck's chunk in a world changed by the case and returns how many mobs spawned on the deck. */
    int deckSpawns(String name, Consumer<SpawnWorld> change, String... config) {
        try (MinecraftServer server = TestWorlds.server(folder.resolve(name), config)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            change.accept(world);
            return on(world.deck(), spawn(world.level(), 44, 44)).size();
        }
    }

    @Test
    void noSpawnOnALiftedOrMovingDeckNearAPlayerInWorldBlocksForOtherTypesOrSwitchedOff() {
        // Each case changes one thing in an otherwise spawn-ready world and must leave the deck
        // with no spawns: a lifted pose, motion, the feature switch, a nearby player, blocked
        // headroom, or a flying type.
        assertEquals(0, deckSpawns("lifted", world -> world.deck().logicalPose().position().add(0.0, 1.0, 0.0)));
        assertEquals(0, deckSpawns("moving", world -> world.deck().latestLinearVelocity.set(0.06, 0.0, 0.0)));
        assertEquals(0, deckSpawns("off", world -> { }, "features.sublevelNaturalSpawning = false"));
        // (30, 64, 44) puts the player close to the deck's west edge at x 40.
        assertEquals(0, deckSpawns("near", world -> world.player().moveTo(30.0, 64.0, 44.0, 0.0F, 0.0F)));
        // Stone at y 65 over x, z 40..47 fills the space on top of all eight by eight deck blocks.
        assertEquals(0, deckSpawns("blocked", world -> TestWorlds.fill(world.level(), Blocks.STONE, 40, 65, 40, 47, 65, 47)));
        assertEquals(0, deckSpawns("flying", world -> world.level().spawnLists.put(MobCategory.MONSTER,
                List.of(new MobSpawnSettings.SpawnerData(EntityType.PHANTOM, 100, 1, 4)))));
    }

    @Test
    void aRopeToTheGroundedDeckGroundsAFloatingOne() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            // This deck's top is at y 68, with air between it and the floor top at y 64, so only
            // the rope can ground it.
            ServerSubLevel high = TestWorlds.deck(world.level(), 8, 8, 8.0, 67.0, 8.0);
            ServerLevelRopeManager.getOrCreate(world.level()).addStrand(corner(world.deck()), corner(high));
            assertTrue(SubLevelNaturalSpawning.isRestingOnGround(world.level(), high));
            List<Mob> onHigh = on(high, spawn(world.level(), 12, 12));
            assertFalse(onHigh.isEmpty());
            // Mobs stand on the high deck's top face at y 68.
            onHigh.forEach(mob -> assertEquals(68.0, mob.getY()));
        }
    }

    @Test
    void ropeGroundingNeedsItsSwitchAndReachesTheWorldAndThroughAThirdDeck() {
        // With the rope switch off, the same rope to the resting deck must not ground the high
        // deck.
        try (MinecraftServer server = TestWorlds.server(folder.resolve("off"), "sublevelSpawning.ropeConnectionsTransferGrounding = false")) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            ServerSubLevel high = TestWorlds.deck(world.level(), 8, 8, 8.0, 67.0, 8.0);
            ServerLevelRopeManager.getOrCreate(world.level()).addStrand(corner(world.deck()), corner(high));
            assertFalse(SubLevelNaturalSpawning.isRestingOnGround(world.level(), high));
        }
        try (MinecraftServer server = TestWorlds.server(folder.resolve("on"))) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            ServerLevel level = world.level();
            ServerSubLevel tiedToWorld = TestWorlds.deck(level, 8, 8, 8.0, 67.0, 8.0);
            ServerSubLevel middle = TestWorlds.deck(level, 8, 8, 20.0, 67.0, 8.0);
            ServerSubLevel far = TestWorlds.deck(level, 8, 8, 30.0, 67.0, 8.0);
            ServerLevelRopeManager ropes = ServerLevelRopeManager.getOrCreate(level);
            // A strand to the floor block (10, 63, 20) grounds a deck through the world itself.
            ropes.addStrand(corner(tiedToWorld), new BlockPos(10, 63, 20));
            // The far deck reaches the ground only through the middle deck, which is tied to the
            // resting deck.
            ropes.addStrand(corner(far), corner(middle));
            ropes.addStrand(corner(middle), corner(world.deck()));
            assertTrue(SubLevelNaturalSpawning.isRestingOnGround(level, tiedToWorld));
            assertTrue(SubLevelNaturalSpawning.isRestingOnGround(level, far));
            // The connection query from the far deck returns every deck in the chain, including
            // the far deck itself.
            assertEquals(Set.of(far.getUniqueId(), middle.getUniqueId(), world.deck().getUniqueId()),
                    SimulatedRopeGrounding.connectedTo(level, far.getUniqueId()).subLevelIds());
        }
    }

    /**
     * Returns the text of the newest chat message.
     */
    static String last(List<Component> messages) {
        return messages.getLast().getString();
    }

    @Test
    void spawnDebugTellsEachPlayerTheGroundedDecksAndCountersEvery100Ticks() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            List<Component> chat = world.player().chatMessages();
            // The command returns 1 on success and confirms in chat.
            assertEquals(1, TestWorlds.run(world.player(), "decayingreality spawndebug true"));
            assertEquals("Grounded sublevel debug messages enabled", last(chat));
            // Counts the deck spawns from the helper's 20 passes, which the report must echo.
            int onDeck = on(world.deck(), spawn(world.level(), 44, 44)).size();
            TestWorlds.tick(server, 99);
            // After 99 ticks the chat holds only the confirmation; the report arrives on the 100th
            // tick.
            assertEquals(1, chat.size());
            TestWorlds.tick(server, 1);
            String line = last(chat);
            // The report names one grounded deck by its dimension and the first eight characters
            // of its id, and counts the helper's 20 calls.
            assertTrue(line.startsWith("[Decaying Reality debug] Grounded=1 [minecraft:overworld/"
                    + world.deck().getUniqueId().toString().substring(0, 8) + "]; calls=20, "), line);
            assertTrue(line.contains(", spawned=" + onDeck + "; reject[type=0, "), line);
        }
    }

    @Test
    void spawnDebugStopsWhenTurnedOffOrOnServerStartAndNeedsItsSwitch() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            TestWorlds.run(world.player(), "decayingreality spawndebug true");
            TestWorlds.run(world.player(), "decayingreality spawndebug false");
            TestWorlds.tick(server, 100);
            // Once turned off, 100 ticks pass with the disable confirmation still as the newest
            // message.
            assertEquals("Grounded sublevel debug messages disabled", last(world.player().chatMessages()));
            TestWorlds.run(world.player(), "decayingreality spawndebug true");
        }
        // A new server started in the same folder sends nothing in 100 ticks, even though debug
        // was turned on just before the previous server closed.
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            TestWorlds.tick(server, 100);
            assertTrue(world.player().chatMessages().isEmpty());
        }
        try (MinecraftServer server = TestWorlds.server(folder.resolve("off"), "debug.spawnDiagnosticsEnabled = false")) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            // With diagnostics switched off in config, the command fails with result 0 and an
            // argument error.
            assertEquals(0, TestWorlds.run(world.player(), "decayingreality spawndebug true"));
            assertEquals("Incorrect argument for command", world.player().chatMessages().getFirst().getString());
        }
    }
}
