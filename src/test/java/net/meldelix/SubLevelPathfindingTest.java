/*
 * Checks that zombie navigation walks over a sub-level deck posed across the air gap between two
 * stone banks, and stops walking over it when the deck is removed, moved, lifted or switched off.
 * Each test starts a server in the temporary folder, lays the gap with a player on it, adds a deck
 * and a zombie on the near bank, then plans paths to the player. The per-node sub-level data that
 * a planned path carries is read back through the path's projection holder. The helpers at the end
 * share that setup, and each call to reaches adds one more zombie to the level.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.meldelix.pathfinding.ProjectedPathData;
import net.meldelix.pathfinding.ProjectedPathHolder;
import net.meldelix.pathfinding.ProjectedPoint;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6, mobs pathfinding across Sable sub-levels: a zombie chases a player over a deck posed into a gap. */
class SubLevelPathfindingTest {
    /**
     * JUnit gives each test a fresh directory, and every server a test starts writes its world and
     * config there.
     */
    @TempDir
    java.nio.file.Path folder;

    @Test
    void zombieChasesPlayerAcrossTheDeck() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = gapWithPlayer(server, 12.5);
            ServerLevel level = player.serverLevel();
            // A 5 by 3 deck whose corner is posed at (5, 63, -1) covers x 5..9 and z -1..1 at
            // floor height, so it fills the whole gap between the banks that end at x 4 and begin
            // at x 10.
            ServerSubLevel deck = TestWorlds.deck(level, 5, 3, 5, 63, -1);
            BlockPos c = deck.getPlot().getCenterBlock();
            Zombie zombie = zombie(level, player);
            assertTrue(zombie.getNavigation().moveTo(player, 1.0));
            Path path = zombie.getNavigation().getPath();
            assertTrue(path.canReach());
            ProjectedPathData data = projection(path);
            for (int i = 0; i < path.getNodeCount(); i++) {
                ProjectedPoint point = data.pointAt(i);
                // Nodes over columns x 5..9 stand on the deck and must name it; nodes on either
                // bank must carry no sub-level.
                boolean onDeck = path.getNode(i).x >= 5 && path.getNode(i).x <= 9;
                assertEquals(onDeck ? deck.getUniqueId() : null, point.subLevelId());
                // A deck node maps to the plot block one above the deck and one row in, because
                // the deck's row 1 lies at world z 0; for example, node x 7 gives c.offset(2, 1,
                // 1).
                assertEquals(onDeck ? c.offset(path.getNode(i).x - 5, 1, 1) : null, point.localPos());
            }
            // After 25 ticks the zombie is mid-deck at x 7; after 25 more it is on the far bank at
            // x 11.
            TestWorlds.tick(server, 25);
            assertEquals(new BlockPos(7, 64, 0), zombie.blockPosition());
            TestWorlds.tick(server, 25);
            assertEquals(new BlockPos(11, 64, 0), zombie.blockPosition());

            // Without the deck the gap has no floor, so a fresh zombie finds no full path.
            SubLevelContainer.getContainer(level).removeSubLevel(deck);
            assertFalse(reaches(player));
        }
    }

    @Test
    void navigationRecomputesWhenTheDeckMovesOrChangesNearThePath() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = gapWithPlayer(server, 12.5);
            ServerLevel level = player.serverLevel();
            ServerSubLevel deck = TestWorlds.deck(level, 5, 3, 5, 63, -1);
            BlockPos c = deck.getPlot().getCenterBlock();
            Zombie first = zombie(level, player);
            first.getNavigation().moveTo(player, 1.0);
            Path path = first.getNavigation().getPath();
            // Plot offset (2, 0, 12) lies well outside the deck's three rows, so this change is
            // far from the path and the same path object must stay.
            level.setBlockAndUpdate(c.offset(2, 0, 12), Blocks.STONE.defaultBlockState());
            assertSame(path, first.getNavigation().getPath());
            // Row 2 of the deck (world z 1) is beside the path, so clearing a block there must
            // make navigation plan a new path.
            level.setBlockAndUpdate(c.offset(2, 0, 2), Blocks.AIR.defaultBlockState());
            assertNotSame(path, first.getNavigation().getPath());

            Zombie second = zombie(level, player);
            second.getNavigation().moveTo(player, 1.0);
            path = second.getNavigation().getPath();
            assertTrue(path.canReach());
            // Posing the deck from z 2 moves its rows to world z 2..4, off the line between the
            // banks.
            deck.setPose(TestWorlds.pose(5, 63, 2, c));
            // The node stored on deck row 1 follows the new pose: x 5 is kept and z becomes 2 + 1
            // = 3, with the entity position at the block's centre.
            assertEquals(new BlockPos(5, 64, 3), path.getNodePos(4));
            assertEquals(new Vec3(5.5, 64, 3.5), path.getEntityPosAtNode(second, 4));
            TestWorlds.tick(server, 10);
            // Within 10 ticks navigation replans and no longer reaches the player.
            assertFalse(second.getNavigation().getPath().canReach());
        }
    }

    @Test
    void aTargetBoundToTheDeckIsChasedToItsWorldBlock() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            // At x 7.5 the player stands above the middle of the deck, which spans x 5..9.
            ServerPlayer player = gapWithPlayer(server, 7.5);
            ServerLevel level = player.serverLevel();
            ServerSubLevel deck = TestWorlds.deck(level, 5, 3, 5, 63, -1);
            player.sable$setTrackingSubLevel(deck);
            Zombie zombie = zombie(level, player);
            // Plot offset (2, 0, 1) is the deck block posed at world (7, 63, 0); both this path
            // and the path to the bound player report the standing block above it.
            Path toBlock = zombie.getNavigation().createPath(deck.getPlot().getCenterBlock().offset(2, 0, 1), 1);
            Path toTarget = zombie.getNavigation().createPath(player, 1);
            assertEquals(new BlockPos(7, 64, 0), toBlock.getTarget());
            assertEquals(new BlockPos(7, 64, 0), toTarget.getTarget());
            assertTrue(toBlock.canReach() && toTarget.canReach());
            Zombie other = zombie(level, player);
            other.moveTo(7.5, 64, 0.5, 0, 0);
            // The game takes the ground under another entity, and finds only the world's air under the deck.
            assertEquals(new BlockPos(7, level.getMinBuildHeight(), 0), zombie.getNavigation().createPath(other, 1).getTarget());
        }
    }

    @Test
    void stepsOntoOrBetweenSubLevelsAreRefusedWhenTooHighOrTooWide() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = gapWithPlayer(server, 12.5);
            ServerLevel level = player.serverLevel();
            // The deck's top is 1.1 above the bank's top at y 64; at 64.3 the step becomes 1.3,
            // and that step must be refused.
            ServerSubLevel deck = TestWorlds.deck(level, 5, 3, 5, 64.1, -1);
            BlockPos c = deck.getPlot().getCenterBlock();
            assertTrue(reaches(player));
            deck.setPose(TestWorlds.pose(5, 64.3, -1, c));
            assertFalse(reaches(player));
            SubLevelContainer.getContainer(level).removeSubLevel(deck);

            // The first deck spans x 4.55..7.55 and overlaps the near bank; the second spans x
            // 8..10, which leaves a 0.45 gap between them.
            TestWorlds.deck(level, 3, 3, 4.55, 63, -1);
            ServerSubLevel second = TestWorlds.deck(level, 2, 3, 8, 63, -1);
            assertTrue(reaches(player));
            // Moving the second deck to x 8.45 widens the gap between the decks to 0.9, and the
            // crossing must be refused.
            second.setPose(TestWorlds.pose(8.45, 63, -1, second.getPlot().getCenterBlock()));
            assertFalse(reaches(player));
        }
    }

    @Test
    void projectionFollowsCopiesAndCutsAndTheFeatureSwitch() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            ServerPlayer player = gapWithPlayer(server, 12.5);
            ServerLevel level = player.serverLevel();
            TestWorlds.deck(level, 5, 3, 5, 63, -1);
            Zombie zombie = zombie(level, player);
            Path path = zombie.getNavigation().createPath(player, 1);
            // A copied path gets its own projection object with equal points, and truncating the
            // copy leaves the original's points whole.
            Path copy = path.copy();
            assertNotSame(projection(path), projection(copy));
            assertEquals(projection(path).points(), projection(copy).points());
            copy.truncateNodes(6);
            assertEquals(6, projection(copy).points().size());
            assertEquals(path.getNodeCount(), projection(path).points().size());
            // Replacing a node of the copy drops its projection to null.
            copy.replaceNode(5, new Node(6, 64, 0));
            assertNull(projection(copy));
            // With sub-level pathfinding on, a context over a one-block region has no cache.
            assertNull(new PathfindingContext(new PathNavigationRegion(level, BlockPos.ZERO, BlockPos.ZERO), zombie).cache());
        }
        // A second server in the same folder, with the feature switched off in config, must not
        // let the zombie cross and gives the context a cache.
        try (MinecraftServer server = TestWorlds.server(folder, "features.sublevelPathfinding = false")) {
            ServerPlayer player = gapWithPlayer(server, 12.5);
            ServerLevel level = player.serverLevel();
            TestWorlds.deck(level, 5, 3, 5, 63, -1);
            assertFalse(reaches(player));
            assertNotNull(new PathfindingContext(new PathNavigationRegion(level, BlockPos.ZERO, BlockPos.ZERO), zombie(level, player)).cache());
        }
    }

    /**
     * Lays the gap and places a player at floor height on row z 0, at the given x.
     */
    private static ServerPlayer gapWithPlayer(MinecraftServer server, double x) {
        TestWorlds.gap(server.overworld());
        return TestWorlds.join(server, server.overworld(), "Steve", x, 64, 0.5);
    }

    /**
     * Spawns a new zombie for each call and reports whether its full path to the player reaches.
     */
    private static boolean reaches(ServerPlayer player) {
        return zombie(player.serverLevel(), player).getNavigation().createPath(player, 1).canReach();
    }

    /**
     * Every zombie starts on the near bank at x 1.5 and is already targeting the given entity when
     * it is added.
     */
    private static Zombie zombie(ServerLevel level, LivingEntity target) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(1.5, 64, 0.5, 0, 0);
        zombie.setTarget(target);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /**
     * The cast works because the mod's path carries projection data; the result is null when a
     * path has none.
     */
    private static ProjectedPathData projection(Path path) {
        return ((ProjectedPathHolder) path).decayingReality$getProjectedPath();
    }
}
