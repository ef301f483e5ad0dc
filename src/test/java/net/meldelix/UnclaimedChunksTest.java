/*
 * Tests how the Unclaimed Chunks Regenerate addon changes which chunks regenerate: the force-all
 * command that queues chunks, and the rules that keep the End centre, Sable sub-level plot chunks
 * and whole dimensions from regenerating. Each test builds a server with
 * TestWorlds.trackedChunksServer, optionally passing config lines written as "key = value", and
 * closes it through try-with-resources before building the next. Results are read from
 * ChunkRegenerator's per-level queue, the operator's last chat message,
 * ChunkRegenLogic.shouldRegenerate and Config.isDimensionAllowed.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Set;
import java.util.stream.StreamSupport;

import com.hamderber.chunklibrary.ChunkRegenerator;
import com.hamderber.chunklibrary.data.ChunkData;
import com.hamderber.unclaimedchunksregenerate.config.Config;
import com.hamderber.unclaimedchunksregenerate.util.ChunkRegenLogic;

import dev.ryanhcode.sable.sublevel.SubLevelPlot;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10, Unclaimed Chunks Regenerate rules and the force-all command. */
class UnclaimedChunksTest {
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";
    private static final String END = "minecraft:the_end";
    private static final String COMMAND = "/unclaimedchunksregenerate force-all";

    /**
     * JUnit gives each test method its own directory; the several servers built within one test
     * all reuse it.
     */
    @TempDir
    Path folder;

    @Test
    void forceAllQueuesTheUnclaimedUnprotectedChunks() {
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder)) {
            // The command runs as this player, and its replies are read back from the player's
            // chatMessages.
            ServerPlayer op = TestWorlds.join(server, server.overworld(), "Op", 0, 64, 0);
            // The command's result is the number of chunks queued, so it matches the "Queued 3" in
            // the reply.
            assertEquals(3, TestWorlds.run(op, COMMAND));
            // With the default config no chunk counts as claimed. The first case of the next test
            // switches that rule off, and these same 3 chunks are then reported as claimed.
            assertEquals("Queued 3 unclaimed chunks for regeneration. Skipped 0 claimed, 4 protected, and 2 in"
                    + " unavailable dimensions. Queued chunks regenerate the next time they load.", op.chatMessages().getLast().getString());
            // The queues add up to the reported count: 2 chunks in the overworld, 0 in the nether
            // and 1 in the End make 3.
            assertEquals(Set.of(new ChunkPos(5, 5), new ChunkPos(6, 5)), ChunkRegenerator.getQueue(server.overworld()));
            // Nothing is queued in the nether because the addon disallows that dimension by
            // default.
            assertEquals(Set.of(), ChunkRegenerator.getQueue(level(server, NETHER)));
            // Chunk (100,0) lies outside the End centre protection, while (1,1) inside it is kept.
            assertEquals(Set.of(new ChunkPos(100, 0)), ChunkRegenerator.getQueue(level(server, END)));
        }
    }

    @Test
    void forceAllCountsClaimsWithoutTheClaimModRuleAndRefusesWhenSwitchedOff() {
        String disabled = "The Decaying Reality regeneration command is disabled.";
        // Each row pairs a config override with the start of the reply it should give. startsWith
        // lets the first row ignore the counts after the protected one.
        for (String[] c : new String[][] {
                {"unclaimedChunksAddon.allowWithoutClaimMod = false", "Queued 0 unclaimed chunks for regeneration. Skipped 3 claimed, 4 protected"},
                {"unclaimedChunksAddon.forceAllCommandEnabled = false", disabled}, {"features.unclaimedChunksAddon = false", disabled}}) {
            try (MinecraftServer server = TestWorlds.trackedChunksServer(folder, c[0])) {
                ServerPlayer op = TestWorlds.join(server, server.overworld(), "Op", 0, 64, 0);
                // A result of 0 covers both outcomes: queuing nothing, and refusing to run.
                assertEquals(0, TestWorlds.run(op, COMMAND), c[0]);
                assertTrue(op.chatMessages().getLast().getString().startsWith(c[1]), c[0]);
                // Every loaded level is checked, so a refusal is shown to queue nothing in any
                // dimension.
                assertTrue(StreamSupport.stream(server.getAllLevels().spliterator(), false)
                        .allMatch(level -> ChunkRegenerator.getQueue(level).isEmpty()), c[0]);
            }
        }
    }

    @Test
    void shouldRegenerateKeepsTheEndCentrePlotChunksAndTheNether() {
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder)) {
            assertFalse(regenerates(server, END, 1, 1));
            assertTrue(regenerates(server, END, 100, 0));
            assertTrue(regenerates(server, OVERWORLD, 5, 5));
            // The chunk at SubLevelPlot.FIRST_CHUNK_X is kept by default. The second server turns
            // on allowSableSubLevelRegeneration and it regenerates.
            assertFalse(regenerates(server, OVERWORLD, SubLevelPlot.FIRST_CHUNK_X, 0));
            assertFalse(regenerates(server, NETHER, 2, 2));
        }
        // This server drops the End radius to 0 and allows sub-levels; the nether stays vetoed
        // because the dimension switch is separate from both.
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder,
                "unclaimedChunksAddon.endCenterProtectionRadiusChunks = 0",
                "unclaimedChunksAddon.allowSableSubLevelRegeneration = true")) {
            assertTrue(regenerates(server, END, 0, 0));
            assertTrue(regenerates(server, OVERWORLD, SubLevelPlot.FIRST_CHUNK_X, 0));
            assertFalse(regenerates(server, NETHER, 2, 2));
        }
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder, "unclaimedChunksAddon.endCenterProtectionRadiusChunks = 2")) {
            // The chunk is tracked first, so a false result could not come from it being unknown
            // to Chunk Library's data rather than from the radius.
            ChunkData.get(server.overworld()).track(END, new ChunkPos(2, 1));
            // With a radius of 2, (1,1) is still protected but (2,1) is not, so the protected area
            // ends before chunk coordinate 2 on x.
            assertFalse(regenerates(server, END, 1, 1));
            assertTrue(regenerates(server, END, 2, 1));
        }
    }

    @Test
    void dimensionSwitchVetoesOnlyListedDimensionsAndOnlyWhileTheAddonIsOn() {
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder)) {
            assertFalse(Config.isDimensionAllowed(NETHER));
            assertTrue(Config.isDimensionAllowed(OVERWORLD));
            // Unlisted by the addon: Unclaimed Chunks Regenerate's own list decides, either way.
            assertFalse(Config.isDimensionAllowed("mymod:mining"));
            // ALLOWED_DIMENSIONS is a static set, so the entry is removed again right after;
            // otherwise the dimension would stay allowed for later tests in the same run.
            Config.ALLOWED_DIMENSIONS.add("mymod:mining");
            assertTrue(Config.isDimensionAllowed("mymod:mining"));
            Config.ALLOWED_DIMENSIONS.remove("mymod:mining");
        }
        try (MinecraftServer server = TestWorlds.trackedChunksServer(folder, "features.unclaimedChunksAddon = false")) {
            assertTrue(Config.isDimensionAllowed(NETHER));
            // With the addon off, none of the three kinds of chunk it protected earlier (nether,
            // End centre, sub-level plot) counts as protected.
            assertFalse(isProtected(server, NETHER, 2, 2) || isProtected(server, END, 1, 1)
                    || isProtected(server, OVERWORLD, SubLevelPlot.FIRST_CHUNK_X, 0));
            // Unclaimed Chunks Regenerate's own safe answer without a claim mod: claimed, so nothing regenerates.
            assertTrue(ChunkRegenLogic.isChunkClaimed(server.overworld(), Level.OVERWORLD, new ChunkPos(5, 5)));
            // So (5,5), which regenerates while the addon is on, is kept here, and only because of
            // the claim answer.
            assertFalse(regenerates(server, OVERWORLD, 5, 5));
        }
    }

    /**
     * The id is parsed as namespace:path into a dimension key. MinecraftServer.getLevel gives null
     * for a dimension that is not loaded.
     */
    private static ServerLevel level(MinecraftServer server, String dimension) {
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension)));
    }

    /**
     * Asks only the addon's protection rule. This is why, with the addon off, a chunk can be
     * unprotected and still not regenerate.
     */
    private static boolean isProtected(MinecraftServer server, String dimension, int x, int z) {
        return UnclaimedChunksAddon.isProtectedFromRegeneration(level(server, dimension), dimension, new ChunkPos(x, z));
    }

    /**
     * Goes through Unclaimed Chunks Regenerate's full decision: the dimension switch, tracking and
     * claims.
     */
    private static boolean regenerates(MinecraftServer server, String dimension, int x, int z) {
        return ChunkRegenLogic.shouldRegenerate(level(server, dimension), dimension, new ChunkPos(x, z));
    }
}
