/*
 * Tests the projected-path debug overlay end to end in one JVM. A server runs with players joined
 * alongside a client, the /decayingreality visuals command toggles the overlay, and payloads reach
 * ClientPathVisualState. The batches drawn when a RenderLevelStageEvent is posted are then
 * inspected. The static block loads the mod as Dist.CLIENT once for the class and fixes a camera,
 * so drawn vertex positions can be compared. frame() is the drawing probe, and zombie() and
 * walking() create mobs with paths to visualise. Tests run in a fixed order so that the one which
 * breaks rendering runs last.
 */
package net.meldelix;

import static net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL;
import static net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_WEATHER;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.meldelix.pathfinding.debug.PathVisualPayload;
import net.meldelix.pathfinding.debug.PathVisualPayload.Point;
import net.meldelix.pathfinding.debug.PathVisualPayload.Segment;
import net.meldelix.pathfinding.debug.client.ClientPathVisualState;
import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource.BufferSource.Batch;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** J11, path visuals: the command, payloads to the attached client (loaded as Dist.CLIENT too), its overlay. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PathVisualsTest {
    /**
     * Shared by every frame() call; vertices come out relative to its position, which is why
     * expectations subtract it.
     */
    private static final Camera CAMERA = new Camera();

    static {
        CAMERA.setPosition(new Vec3(0, 70, 20));
        // Done in the static initialiser, so it happens once, before any test in the class runs.
        ModLoader.load(Dist.CLIENT);
    }

    @TempDir
    Path folder;

    @Test
    void visualsCommandDrawsTheZombiesPathOverTheDeck() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerLevel level = server.overworld();
            ServerSubLevel deck = TestWorlds.deckCrossing(level);
            // The fixed UUID fixes the path colour checked further down.
            Zombie zombie = zombie(level, -2.5, 0.5, new UUID(0, 1800));
            // The zombie walks from x -2.5 to 13.5 along z 0.5, across the deck set up by
            // deckCrossing.
            zombie.getNavigation().moveTo(13.5, 64, 0.5, 1.0);
            ServerPlayer p = TestWorlds.joinWithClient(server, level, "P", -2.5, 64, 20.5);
            assertEquals(1, TestWorlds.run(p, "/decayingreality visuals true"));
            assertEquals("Projected path visuals enabled", lastChat(p));
            // Five ticks allow the first send of path data to the client.
            TestWorlds.tick(server, 5);
            net.minecraft.world.level.pathfinder.Path path = zombie.getNavigation().getPath();
            // The deck moves 0.5 along z; a frame half-way into the next tick draws its points 0.25 along.
            deck.setPose(new Pose3d(new Vector3d(4, 63, -0.5), new Quaterniond(), deck.logicalPose().rotationPoint()));
            TestWorlds.tick(server, 1);
            List<Batch> drawn = frame(AFTER_WEATHER);
            // The whole strip first, then a box of its own at each point; the boxes leave the overlay on.
            assertTrue(ClientPathVisualState.canRender());
            assertEquals(RenderType.debugLineStrip(3), drawn.get(0).type());
            // Expected points start one node before the next node, at the node just passed, and
            // run to the last. Nodes with x from 4 to 8 get the 0.25 z shift and all others none.
            List<String> expected = IntStream.range(path.getNextNodeIndex() - 1, path.getNodeCount()).mapToObj(i -> {
                BlockPos node = path.getNode(i).asBlockPos();
                return at(node.getCenter().add(0, 0, node.getX() >= 4 && node.getX() <= 8 ? 0.25 : 0).subtract(CAMERA.getPosition()));
            }).toList();
            // Positions are compared as three-decimal strings, so float rounding in vertex data
            // does not break the match.
            assertEquals(expected, drawn.get(0).vertices().stream().map(v -> at(new Vec3(v.x(), v.y(), v.z()))).toList());
            // Hue 1800/3600 from the UUID's hash: cyan.
            assertTrue(drawn.get(0).vertices().stream().allMatch(v -> Arrays.equals(v.rgba(), new float[] {38 / 255F, 1, 1, 1})));
            // After the strip, each point has exactly one filled-box batch, and each box has 8
            // vertices.
            assertEquals(Collections.nCopies(expected.size(), RenderType.debugFilledBox()), drawn.subList(1, drawn.size()).stream().map(Batch::type).toList());
            assertTrue(drawn.subList(1, drawn.size()).stream().allMatch(box -> box.vertices().size() == 8));
        }
    }

    @Test
    void nearbyPathsAreSentEveryFiveTicksCappedAndDrawnOnlyAfterWeatherWhileFresh() {
        // A fake clock counted in milliseconds is exposed as nanoseconds through Util.timeSource,
        // so the test moves time by hand; the finally block restores System::nanoTime for later
        // tests.
        long[] millis = {0};
        Util.timeSource = () -> millis[0] * 1_000_000L;
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerLevel level = server.overworld();
            ServerPlayer p = TestWorlds.joinWithClient(server, level, "P", 0, 64, 0);
            // 100 zombies along z -50 to 49, except the first, which is placed at z 150. That
            // leaves 99 near the player at the origin, yet only 96 strips are expected below.
            for (int z = -50; z < 50; z++) {
                walking(level, z == -50 ? 150 : z); // the first one out of range
            }
            TestWorlds.run(p, "/decayingreality visuals true");
            // Four ticks after enabling, nothing is drawn yet; the fifth tick brings the first
            // send.
            TestWorlds.tick(server, 4);
            assertTrue(frame(AFTER_WEATHER).isEmpty());
            TestWorlds.tick(server, 1);
            // The data has arrived, but the AFTER_LEVEL stage draws nothing; only AFTER_WEATHER
            // does.
            assertTrue(frame(AFTER_LEVEL).isEmpty());
            List<Batch> drawn = frame(AFTER_WEATHER);
            List<Batch> strips = drawn.stream().filter(batch -> batch.type().equals(RenderType.debugLineStrip(3))).toList();
            assertEquals(96, strips.size());
            for (Batch strip : strips) {
                // Node 9 (before the next, 10) to node 73: 64 segments.
                assertEquals(65, strip.vertices().size());
                // With the camera at x 0, the first and last x values are the node centres 9 + 0.5
                // and 73 + 0.5.
                assertEquals(List.of(9.5F, 73.5F), List.of(strip.vertices().get(0).x(), strip.vertices().get(64).x()));
                // Relative to the camera at z 20, a value under 30 means a world z under 50.
                assertTrue(strip.vertices().get(0).z() < 30);
            }
            assertEquals(96 + 1800, drawn.size());
            // At 1500 ms on the fake clock the entries are still drawn; one millisecond later they
            // are gone.
            millis[0] += 1500;
            assertEquals(96 + 1800, frame(AFTER_WEATHER).size());
            millis[0]++;
            assertTrue(frame(AFTER_WEATHER).isEmpty());
        } finally {
            Util.timeSource = System::nanoTime;
        }
    }

    @Test
    void commandTogglesLoginGetsTheStateAndTheSwitchTurnsItOff() throws Exception {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerLevel level = server.overworld();
            ServerPlayer p = TestWorlds.joinWithClient(server, level, "P", 0, 64, 0);
            walking(level, 0);
            // Without an argument the command toggles, so from off it switches on and returns 1.
            assertEquals(1, TestWorlds.run(p, "/decayingreality visuals"));
            assertEquals("Projected path visuals enabled", lastChat(p));
            TestWorlds.tick(server, 5);
            // One live entry, for the single walking zombie.
            assertEquals(1, ClientPathVisualState.liveEntries().size());
            TestWorlds.run(p, "/decayingreality visuals false");
            assertEquals("Projected path visuals disabled", lastChat(p));
            // Disabling clears the client's entries immediately, not just its rendering.
            assertFalse(ClientPathVisualState.canRender());
            assertTrue(ClientPathVisualState.liveEntries().isEmpty());
            TestWorlds.run(p, "/decayingreality visuals");
            assertEquals("Projected path visuals enabled", lastChat(p));
            TestWorlds.run(p, "/decayingreality visuals");
            assertEquals("Projected path visuals disabled", lastChat(p));
            TestWorlds.run(p, "/decayingreality visuals true");
            // The client side is switched off locally, then Q's login leaves canRender true again.
            ClientPathVisualState.setEnabled(false);
            ServerPlayer q = TestWorlds.joinWithClient(server, level, "Q", 0, 64, 5);
            assertTrue(ClientPathVisualState.canRender());
            // The edited config reloads while the server runs, as NeoForge's config watcher does it.
            Files.writeString(folder.resolve("serverconfig/decayingreality-server.toml"), "debug.pathVisualsEnabled = false\n");
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, folder.resolve("serverconfig"));
            // With the switch off in the config, the true argument is rejected: the command
            // returns 0, and the error is Q's second-to-last chat line.
            assertEquals(0, TestWorlds.run(q, "/decayingreality visuals true"));
            assertEquals("Incorrect argument for command", q.chatMessages().get(q.chatMessages().size() - 2).getString());
            TestWorlds.tick(server, 5);
            // After another five ticks, no entries remain on the client.
            assertTrue(ClientPathVisualState.liveEntries().isEmpty());
        }
    }

    @Test
    void codecRoundTripsProjectedPointsAndRejectsSegmentCountsOutside0To64() {
        // Builds 64 segments, the most accepted. Starts carry null UUID and position, while ends
        // carry both, so each optional form crosses the codec.
        List<Segment> segments = new ArrayList<>();
        for (int i = 0; i < 64; i++) {
            segments.add(new Segment(new Point(new BlockPos(i, 64, 0), null, null),
                    new Point(new BlockPos(i + 1, 64, 0), new UUID(1, i), new BlockPos(16_000_256 + i, 65, 256))));
        }
        PathVisualPayload payload = new PathVisualPayload(7, 0x26FFFF, segments);
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        PathVisualPayload.STREAM_CODEC.encode(buffer, payload);
        // Decoding what was just encoded must yield an equal payload.
        assertEquals(payload, PathVisualPayload.STREAM_CODEC.decode(buffer));
        // A hand-written prefix of varint 7 and int 0, followed by a count of -1 or 65; each must
        // fail decoding with DecoderException.
        for (int count : new int[] {-1, 65}) {
            buffer.writeVarInt(7);
            buffer.writeInt(0);
            buffer.writeVarInt(count);
            assertThrows(DecoderException.class, () -> PathVisualPayload.STREAM_CODEC.decode(buffer));
        }
        // A 65th segment makes encoding fail as well, with IllegalArgumentException instead.
        segments.add(segments.get(0));
        assertThrows(IllegalArgumentException.class, () -> PathVisualPayload.STREAM_CODEC.encode(buffer,
                new PathVisualPayload(7, 0, segments)));
    }

    // Last: a failed overlay stays off for the rest of the client's session.
    @Test
    @Order(Integer.MAX_VALUE)
    void aRenderThatThrowsTurnsTheOverlayOffAndLogsOnce() {
        // Events are posted without a camera, unlike in frame(); the test expects rendering to
        // throw on them.
        ClientPathVisualState.setEnabled(true);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is captured so the disable message can be counted.
        System.setErr(new PrintStream(log, true));
        try {
            for (int i = 0; i < 2; i++) {
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(AFTER_WEATHER, new PoseStack(), null, running -> 0));
            }
        } finally {
            System.setErr(err);
        }
        // Split yields 2 parts only if the phrase occurs exactly once: it is logged on the first
        // failure and not again on the second post.
        assertEquals(2, log.toString().split("Disabling projected path overlay").length);
        // Re-enabling and feeding a fresh payload still draws nothing, so the overlay stays off
        // after the failure.
        ClientPathVisualState.setEnabled(true);
        ClientPathVisualState.accept(new PathVisualPayload(1, 0, List.of(new Segment(
                new Point(BlockPos.ZERO, null, null), new Point(BlockPos.ZERO, null, null)))));
        assertTrue(frame(AFTER_WEATHER).isEmpty());
    }

    private static Zombie zombie(ServerLevel level, double x, double z, UUID id) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // The UUID is set before the mob joins the level.
        zombie.setUUID(id);
        zombie.moveTo(x, 64, z, 0, 0);
        level.addFreshEntity(zombie);
        return zombie;
    }

    // A zombie standing still (speed 0) at (0.5, 64, z + 0.5) on a 100-node path along x, its next node 10.
    private static void walking(ServerLevel level, int z) {
        // One node per x from 0 to 99, all at y 64 on the zombie's own z.
        List<Node> nodes = IntStream.range(0, 100).mapToObj(x -> new Node(x, 64, z)).toList();
        Zombie zombie = zombie(level, 0.5, z + 0.5, UUID.randomUUID());
        zombie.getNavigation().moveTo(new net.minecraft.world.level.pathfinder.Path(nodes, new BlockPos(99, 64, z), true), 0);
        zombie.getNavigation().getPath().setNextNodeIndex(10);
    }

    private static List<Batch> frame(RenderLevelStageEvent.Stage stage) {
        // The list is cleared before posting, so only this frame's batches are collected; the copy
        // keeps them when the next call clears the list.
        List<Batch> drawn = Minecraft.getInstance().renderBuffers().bufferSource().drawnBatches();
        drawn.clear();
        // Every frame uses a partial tick of 0.5.
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), CAMERA, running -> 0.5F));
        return List.copyOf(drawn);
    }

    private static String at(Vec3 point) {
        return String.format("%.3f %.3f %.3f", point.x, point.y, point.z);
    }

    private static String lastChat(ServerPlayer player) {
        return player.chatMessages().get(player.chatMessages().size() - 1).getString();
    }
}
