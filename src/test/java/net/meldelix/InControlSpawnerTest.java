/*
 * Tests that In Control's spawner puts mobs onto a Sable sub-level deck. Each case builds a
 * TestWorlds spawn world with a player and a deck, and calls SpawnerSystem.executeRule directly.
 * It then checks which sub-level tracks the new entity and where its feet land in the deck's local
 * frame. The second test covers the cases where In Control's own ground search is expected
 * instead, which put the mob on world ground at y 64, including the config switch that turns the
 * integration off.
 */
package net.meldelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.Pose3d;

import mcjty.incontrol.mob.DefaultMob;
import mcjty.incontrol.spawner.SpawnerConditions;
import mcjty.incontrol.spawner.SpawnerRule;
import mcjty.incontrol.spawner.SpawnerSystem;

import net.meldelix.TestWorlds.SpawnWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9, In Control's spawner places its mobs on grounded sub-levels. */
class InControlSpawnerTest {
    /**
     * Baseline rule, used wherever a deck placement is wanted; the variants in the second test
     * each change the second value, the third and fourth values, or the fifth value.
     */
    static final SpawnerConditions RULE = new SpawnerConditions(60, 100, 24, 64, -1, -1);

    @TempDir
    Path folder;

    static Entity execute(SpawnWorld world, EntityType<?> type, SpawnerConditions conditions) {
        // Counts entities before and after so that exactly one spawn is required; zero or two new
        // entities fail here rather than in the caller.
        int before = world.level().getEntities().size();
        SpawnerSystem.executeRule(1, new SpawnerRule(conditions), world.level(), new DefaultMob(type), MobCategory.MONSTER, 1.0F);
        assertEquals(before + 1, world.level().getEntities().size());
        // The last entity in the level's list is taken as the one just spawned.
        return world.level().getEntities().getLast();
    }

    @Test
    void executeRulePutsTheZombieOnTheDeckTopAtItsProjectedFeet() {
        try (MinecraftServer server = TestWorlds.server(folder)) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            BlockPos corner = world.deck().getPlot().getCenterBlock();
            // The 0.25 offset is what makes the expected world-x fraction below 0.5 + 0.25 = 0.75.
            world.deck().logicalPose().position().add(0.25, 0.0, 0.25);
            // The second turn re-poses the deck at 44.25 with a quarter turn about y. The 0.25
            // fraction survives, so the same checks hold under rotation.
            for (int turn = 0; turn < 2; turn++) {
                Entity zombie = execute(world, EntityType.ZOMBIE, RULE);
                assertEquals(world.deck(), Sable.HELPER.getTrackingSubLevel(zombie));
                assertEquals(0.75, zombie.getX() - Math.floor(zombie.getX()), 1e-9);
                // Mapped back into the deck's frame, the feet must sit exactly one above the
                // corner block's y, and strictly inside the 8 by 8 area starting at the corner.
                Vec3 local = world.deck().logicalPose().transformPositionInverse(zombie.position());
                assertEquals(corner.getY() + 1, local.y, 1e-9);
                assertTrue(local.x > corner.getX() && local.x < corner.getX() + 8 && local.z > corner.getZ() && local.z < corner.getZ() + 8);
                world.deck().setPose(new Pose3d(new Vector3d(44.25, 64.0, 44.25), new Quaterniond().rotateY(Math.PI / 2),
                        new Vector3d(corner.getX() + 4, corner.getY(), corner.getZ() + 4)));
            }
        }
    }

    static void onWorldGround(Entity entity) {
        assertNull(Sable.HELPER.getTrackingSubLevel(entity));
        assertEquals(64.0, entity.getY());
    }

    @Test
    void inControlsOwnSearchRunsWhenTheDeckIsOutOfBoundsTheTypeUnknownOrTheSwitchOff() {
        // Resolving "on" and "off" gives the two servers in this test separate directories inside
        // the one temp folder.
        try (MinecraftServer server = TestWorlds.server(folder.resolve("on"))) {
            SpawnWorld world = TestWorlds.spawnWorld(server);
            world.player().moveTo(4.0, 70.0, 44.0, 0.0F, 0.0F);
            // Each variant condition should make the deck placement fail, so the zombie comes from
            // In Control's own search and lands on world ground.
            for (SpawnerConditions conditions : List.of(new SpawnerConditions(60, 100, 0, 10, -1, -1),
                    new SpawnerConditions(60, 64, 24, 64, -1, -1), new SpawnerConditions(60, 100, 24, 64, 6, -1))) {
                onWorldGround(execute(world, EntityType.ZOMBIE, conditions));
            }
            // Searching around a point past the deck's edge with range 3 still returns world
            // ground at y 64.
            BlockPos pastTheEdge = SpawnerSystem.getRandomPositionOnGround(world.level(), world.player(), EntityType.ZOMBIE, RULE,
                    new BlockPos(50, 65, 44), 3);
            assertEquals(64, pastTheEdge.getY());
            // With a null type and a null position, and -1 as the last argument, the result is
            // also world ground at y 64.
            assertEquals(64, SpawnerSystem.getRandomPositionOnGround(world.level(), world.player(), null, RULE, null, -1).getY());
            // With no group distance only the centre's own block on the deck passes; else In Control's column there.
            BlockPos centre = new BlockPos(44, 65, 44);
            List<BlockPos> found = Stream.generate(() -> SpawnerSystem.getRandomPositionOnGround(
                    world.level(), world.player(), EntityType.ZOMBIE, RULE, centre, 0)).limit(5).toList();
            // Five random draws are taken, so the exact centre must turn up at least once, and any
            // other result may only be the block just below it.
            assertTrue(found.contains(centre));
            assertTrue(found.stream().allMatch(pos -> pos.equals(centre) || pos.equals(centre.below())), found.toString());
            // A projection found, then a moveTo elsewhere (a phantom placed in the air): it keeps its coordinates.
            SpawnerSystem.getRandomPositionOnGround(world.level(), world.player(), EntityType.ZOMBIE, RULE, null, -1);
            // The phantom lands in air above y 64 at a block centre and is not tracked by the
            // deck, although a projection had just been found.
            Entity phantom = execute(world, EntityType.PHANTOM, RULE);
            assertNull(Sable.HELPER.getTrackingSubLevel(phantom));
            assertEquals(0.5, phantom.getX() - Math.floor(phantom.getX()));
            assertTrue(phantom.getY() > 64.0 && world.level().getBlockState(phantom.blockPosition()).isAir());
        }
        // With the integration off, the same baseline RULE that put a zombie on the deck in the
        // first test now puts it on world ground.
        try (MinecraftServer server = TestWorlds.server(folder.resolve("off"), "sublevelSpawning.inControlIntegration = false")) {
            onWorldGround(execute(TestWorlds.spawnWorld(server), EntityType.ZOMBIE, RULE));
        }
    }
}
