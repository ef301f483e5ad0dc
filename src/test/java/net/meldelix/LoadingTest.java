/*
 * Tests that the mod loads fully and that its server config is written and read back. The first
 * test checks effects visible only after loading: vanilla Path objects implement
 * ProjectedPathHolder, and a navigation region sees a deck's blocks where the level has air. It
 * also checks that the mod's three command roots exist and that both path-visual payload types are
 * registered at version "1". The second test starts servers twice in one folder, first to write
 * the default file and then with edited lines. It checks out-of-range and invalid values and that
 * defaults return once the server is closed.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.mojang.brigadier.tree.CommandNode;

import net.meldelix.pathfinding.ProjectedPathHolder;
import net.meldelix.pathfinding.debug.PathVisualPayload;
import net.meldelix.pathfinding.debug.PathVisualTogglePayload;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1, the mod loads as NeoForge loads it, and J2, its server config. */
class LoadingTest {
    @TempDir
    Path folder;

    @Test
    void loadingAppliesMixinsRegistersCommandsAndPayloads() {
        // Only passes if loading has changed vanilla's Path class to implement the mod's
        // interface.
        assertInstanceOf(ProjectedPathHolder.class, new net.minecraft.world.level.pathfinder.Path(List.of(), BlockPos.ZERO, false));
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerLevel level = server.overworld();
            // A one-block deck posed at (5, 63, 0) shows through the region where the world is air.
            TestWorlds.deck(level, 1, 1, 5.0, 63.0, 0.0);
            PathNavigationRegion region = new PathNavigationRegion(level, new BlockPos(0, 60, -5), new BlockPos(10, 70, 5));
            // The region reports stone while the level itself reports air at the same position, so
            // the deck's block is visible only through the region.
            assertTrue(region.getBlockState(new BlockPos(5, 63, 0)).is(Blocks.STONE));
            assertTrue(level.getBlockState(new BlockPos(5, 63, 0)).isAir());

            Set<String> roots = server.getCommands().getDispatcher().getRoot().getChildren().stream()
                    .map(CommandNode::getName).collect(Collectors.toSet());
            assertTrue(roots.containsAll(Set.of("sleepdecay", "decayingreality", "unclaimedchunksregenerate")), roots.toString());
        }
        // Both payload types are still registered, at version "1", after the server has closed.
        assertEquals("1", NetworkRegistry.get(PathVisualPayload.TYPE).version());
        assertEquals("1", NetworkRegistry.get(PathVisualTogglePayload.TYPE).version());
    }

    @Test
    void serverStartWritesDefaultsThenReadsAnEditedFileWithFallbacks() throws Exception {
        // Before any server has started, the default of 5 is read.
        assertEquals(5, DecayingRealityConfig.get(DecayingRealityConfig.PHANTOM_AMBUSH_START_NIGHT));
        Path file = folder.resolve("serverconfig/decayingreality-server.toml");
        try (MinecraftServer ignored = TestWorlds.server(folder)) {
            // The first start writes the default file, including its comment text.
            assertTrue(Files.readString(file).contains("Maximum number of phantoms spawned by one sleep ambush"));
        }
        try (MinecraftServer ignored = TestWorlds.server(folder,
                "sleepDecay.phantomStartNight = 3",
                "sleepDecay.maxPhantoms = 500",
                "blockedDims = [\"minecraft:overworld\", \"Not An Id\", \"minecraft:the_end\"]",
                "unclaimedChunksAddon.dimensions.\"minecraft:the_nether\".regenerationEnabled = false")) {
            assertEquals(3, DecayingRealityConfig.get(DecayingRealityConfig.PHANTOM_AMBUSH_START_NIGHT));
            // The requested 500 is not kept; 8 is read instead.
            assertEquals(8, DecayingRealityConfig.get(DecayingRealityConfig.MAX_SLEEP_PHANTOMS));
            // The entry that is not a valid id is dropped, and the two valid ones keep their
            // order.
            assertEquals(List.of("minecraft:overworld", "minecraft:the_end"),
                    DecayingRealityConfig.get(DecayingRealityConfig.DIMS_TO_BLOCK_FORMATION_IN));
            // The per-dimension table turns regeneration off for the Nether only; the overworld
            // keeps it on.
            assertFalse(DecayingRealityConfig.isChunkRegenerationEnabled("minecraft:the_nether"));
            assertTrue(DecayingRealityConfig.isChunkRegenerationEnabled("minecraft:overworld"));
        }
        // Once the server has closed, the default of 5 is read again.
        assertEquals(5, DecayingRealityConfig.get(DecayingRealityConfig.PHANTOM_AMBUSH_START_NIGHT));
    }
}
