/*
 * Tests the Nether portal restriction by lighting obsidian frames as a player does: an igniting
 * item goes into the main hand and is used on the frame's bottom block. Each case starts a server,
 * optionally with config lines, and registers structures by bounding box through TestWorlds. It
 * then reads whether a portal block appeared above the clicked block and which action-bar messages
 * players got. outcome() packs four lightings and a total message count into one string, so each
 * config variant is checked with a single comparison.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J3, portal restrictions: fire lit in an obsidian frame through the game's item use. */
class PortalTest {
    /**
     * The exact action-bar text expected each time a frame is refused.
     */
    private static final List<String> REFUSED = List.of("The portal refuses to form here. Nether portals only take shape inside ruined portals.");

    @TempDir
    Path folder;

    // Uses the item on the block's top face; true when a portal formed above it.
    private static boolean light(ServerPlayer player, BlockPos clicked, Item item) {
        player.setMainHandItem(new ItemStack(item));
        player.useItemOn(clicked, Direction.UP);
        // Only the block directly above the clicked one is checked for a portal.
        return player.level().getBlockState(clicked.above()).is(Blocks.NETHER_PORTAL);
    }

    private static List<String> shown(ServerPlayer player) {
        return player.actionBarMessages().stream().map(Component::getString).toList();
    }

    @Test
    void flintAndSteelOnAnOverworldFrameOutsideStructuresIsRefusedAndTheIgniterTold() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            var level = server.overworld();
            var a = TestWorlds.join(server, level, "A", 0, 64, 2);
            var frame = TestWorlds.portalFrame(level, 0);
            assertFalse(light(a, frame, Items.FLINT_AND_STEEL));
            // A PortalSpawnEvent posted directly for the same spot is cancelled as well.
            assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, frame.above())).isCanceled());
            // Exactly one message, and it goes to the igniter.
            assertEquals(REFUSED, shown(a));
        }
    }

    // Lights overworld frames in a ruined portal's piece, a village, a ruined portal's bounds off its pieces, then
    // a Nether frame with a fire charge: whether each formed, and the messages shown.
    private String outcome(String... config) {
        try (MinecraftServer server = TestWorlds.server(folder, config)) {
            var level = server.overworld();
            var nether = server.getLevel(Level.NETHER);
            var a = TestWorlds.join(server, level, "A", 0, 64, 2);
            var c = TestWorlds.join(server, nether, "C", 0, 64, 2);
            // This ruined portal spans x 0 to 5, so it covers the frame at 0.
            TestWorlds.structure(level, "minecraft:ruined_portal", new BoundingBox(0, 60, -2, 5, 70, 2));
            TestWorlds.structure(level, "minecraft:village_plains", new BoundingBox(20, 60, -2, 25, 70, 2));
            // A ruined portal with two pieces, at x 40 to 42 and 49 to 50. The frame at 44 lies
            // inside the structure's overall span but in neither piece.
            TestWorlds.structure(level, "minecraft:ruined_portal", new BoundingBox(40, 60, -2, 42, 70, 2), new BoundingBox(49, 60, -2, 50, 70, 2));
            return light(a, TestWorlds.portalFrame(level, 0), Items.FLINT_AND_STEEL) + " "
                    + light(a, TestWorlds.portalFrame(level, 20), Items.FLINT_AND_STEEL) + " "
                    + light(a, TestWorlds.portalFrame(level, 44), Items.FLINT_AND_STEEL) + " "
                    + light(c, TestWorlds.portalFrame(nether, 0), Items.FIRE_CHARGE) + " " + (shown(a).size() + shown(c).size());
        }
    }

    @Test
    void portalsFormInRuinedPortalPiecesAndInTheNetherOnly() {
        // Portals form only in the ruined-portal piece and in the Nether; the two messages are for
        // the village frame and the frame between the pieces.
        assertEquals("true false false true 2", outcome());
    }

    @Test
    void configSilencesFreesMovesOrClosesTheRestriction() {
        // With notification off the outcome is unchanged but no messages are sent.
        assertEquals("true false false true 0", outcome("portalRestrictions.notifyPlayer = false"));
        // With the feature off, every frame forms and nothing is sent.
        assertEquals("true true true true 0", outcome("features.portalRestrictions = false"));
        // With only the Nether listed, all three overworld frames form and the Nether frame is
        // refused, with one message.
        assertEquals("true true true false 1", outcome("blockedDims = [\"minecraft:the_nether\"]"));
        // An empty structure list refuses all three overworld frames, with three messages, while
        // the Nether frame still forms.
        assertEquals("false false false true 3", outcome("allowedPortalStructures = []"));
    }

    @Test
    void onlyThePlayerWhoLitItThisTickNearTheFrameIsTold() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            var level = server.overworld();
            // Asked before A: B lit fire beside the frame's opening a tick earlier, D this tick 9 blocks away.
            var b = TestWorlds.join(server, level, "B", 0, 64, 2);
            var d = TestWorlds.join(server, level, "D", 0, 64, 2);
            var a = TestWorlds.join(server, level, "A", 0, 64, 2);
            // A stone row from x 1 to 10 at y 64, z 1, so fire can be lit on it at the frame's
            // opening and 9 blocks further along.
            TestWorlds.fill(level, Blocks.STONE, 1, 64, 1, 10, 64, 1);
            light(b, new BlockPos(1, 64, 1), Items.FLINT_AND_STEEL);
            // One server tick passes, so B's lighting belongs to an earlier tick than D's and A's.
            server.tickServer();
            light(d, new BlockPos(10, 64, 1), Items.FLINT_AND_STEEL);
            assertFalse(light(a, TestWorlds.portalFrame(level, 0), Items.FLINT_AND_STEEL));
            // Only A gets the refusal message; B and D get nothing.
            assertEquals(List.of(List.of(), List.of(), REFUSED), List.of(shown(b), shown(d), shown(a)));
        }
    }
}
