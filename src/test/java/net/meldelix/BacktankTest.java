/*
 * Tests for the backtank dimension limits. Each call to fill starts a fresh server in the
 * temporary folder, optionally with config override lines, and places a player and a Create
 * backtank. It then ticks both 200 times and reports the tank's air, the particles emitted and the
 * action-bar messages the player received. Overworld runs give the baseline of 200 ticks × 8 air =
 * 1600. Nether and End runs, and runs with the config switches, are compared against that
 * baseline.
 */
package net.meldelix;

import static com.simibubi.create.AllBlocks.COPPER_BACKTANK;
import static com.simibubi.create.AllBlocks.NETHERITE_BACKTANK;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.simibubi.create.content.equipment.armor.BacktankBlockEntity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J5, backtank fill limits: Create's backtank ticking in each dimension, at 256 RPM (8 air a tick). */
class BacktankTest {
    /**
     * Each test method gets its own folder, so all servers started within one test share it.
     */
    @TempDir
    Path folder;

    // Ticks the tank and the server side by side, so game time moves between tank ticks.
    private static void tick(MinecraftServer server, BacktankBlockEntity tank, int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Tank first, then server, so after n iterations the server has advanced exactly n
            // ticks as well.
            tank.tick();
            server.tickServer();
        }
    }

    // A tank ticked 200 times, a player 4 blocks from its centre: air, particles, messages shown.
    private List<Integer> fill(ResourceKey<Level> dimension, Block block, float speed, String... config) {
        // try-with-resources closes the server before the counts are returned, before the next
        // fill call in the same test reuses the folder.
        try (MinecraftServer server = TestWorlds.server(folder, config)) {
            var level = server.getLevel(dimension);
            var player = TestWorlds.join(server, level, "P", 4.5, 0.5, 0.5);
            var tank = TestWorlds.backtank(level, block, speed);
            tick(server, tank, 200);
            return List.of(tank.getAirLevel(), level.particles.size(), player.actionBarMessages().size());
        }
    }

    @Test
    void netheriteTankFillsAtTwoFifthsInTheNether() {
        // Overworld baseline: 200 ticks at 8 air a tick is 1600 air, one particle a tick, and no
        // message.
        assertEquals(List.of(1600, 200, 0), fill(Level.OVERWORLD, NETHERITE_BACKTANK, 256));
        List<Integer> nether = fill(Level.NETHER, NETHERITE_BACKTANK, 256);
        // Air and message count are exact, but the particle count is only checked to fall strictly
        // between 60 and 100 of the 200 ticks.
        assertEquals(List.of(600, 0), List.of(nether.get(0), nether.get(2)));
        assertTrue(nether.get(1) > 60 && nether.get(1) < 100, nether + " of 200 particles");
    }

    @Test
    void copperStopsInTheNetherBothStopInTheEndAndANearbyPlayerIsToldEvery100Ticks() {
        assertEquals(List.of(1600, 200, 0), fill(Level.OVERWORLD, COPPER_BACKTANK, 256));
        // Copper in the Nether and either tank in the End gain no air and emit nothing, while the
        // player gets two messages over the 200 ticks.
        assertEquals(List.of(0, 0, 2), fill(Level.NETHER, COPPER_BACKTANK, 256));
        assertEquals(List.of(0, 0, 2), fill(Level.END, COPPER_BACKTANK, 256));
        assertEquals(List.of(0, 0, 2), fill(Level.END, NETHERITE_BACKTANK, 256));
        try (MinecraftServer server = TestWorlds.server(folder)) {
            var nether = server.getLevel(Level.NETHER);
            // The two player positions, x 8.6 then 8.4, bracket the notification distance: no
            // message on the first tick, then one on the second after the move.
            var player = TestWorlds.join(server, nether, "P", 8.6, 0.5, 0.5);
            var tank = TestWorlds.backtank(nether, COPPER_BACKTANK, 256);
            tick(server, tank, 1);
            assertEquals(List.of(), player.actionBarMessages());
            player.moveTo(8.4, 0.5, 0.5, 0.0F, 0.0F);
            tick(server, tank, 1);
            assertEquals("This backtank cannot draw breathable air in this dimension.", player.actionBarMessages().get(0).getString());
        }
    }

    @Test
    void configSilencesOrLiftsTheLimitsAndALowRateStillGainsOne() {
        // Turning off the message keeps copper blocked in the Nether but silent: no air, no
        // particles, no message.
        assertEquals(List.of(0, 0, 0), fill(Level.NETHER, COPPER_BACKTANK, 256, "backtankDimensionLimits.showBlockedMessage = false"));
        // With the feature off, copper in the End fills exactly as in the overworld.
        assertEquals(List.of(1600, 200, 0), fill(Level.END, COPPER_BACKTANK, 256, "features.backtankDimensionLimits = false"));
        // At 96 RPM scaled by a rate of 0.25 the tank still gains 1 air a tick, so 200 ticks give
        // 200.
        assertEquals(200, fill(Level.NETHER, NETHERITE_BACKTANK, 96, "backtankDimensionLimits.netherNetheriteFillRate = 0.25").get(0));
    }
}
