// Stand-in for In Control's SpawnerSystem: runs a rule for a random player of the level, finding the mob's spot
// by a column search around the player (or a group centre) within the rule's conditions, on the ground for
// ground mobs and a few blocks above it for the others.
package mcjty.incontrol.spawner;

import java.util.List;

import mcjty.incontrol.mob.DefaultMob;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class SpawnerSystem {
    public static void executeRule(int ruleNumber, SpawnerRule rule, ServerLevel level, DefaultMob mob, MobCategory category,
                                   float perPlayer) {
        List<ServerPlayer> players = level.players();
        if (players.isEmpty()) {
            return;
        }
        Player player = players.get(level.random.nextInt(players.size()));
        BlockPos pos = SpawnPlacements.getPlacementType(mob.type()) == SpawnPlacementTypes.ON_GROUND
                ? getRandomPositionOnGround(level, player, mob.type(), rule.conditions(), null, -1)
                : search(level, player, rule.conditions(), null, -1, 1 + level.random.nextInt(8));
        Entity entity = pos == null ? null : mob.type().create(level);
        if (entity != null) {
            entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
            level.addFreshEntity(entity);
        }
    }

    public static BlockPos getRandomPositionOnGround(Level level, Player player, EntityType<?> type, SpawnerConditions conditions,
                                                     BlockPos groupCenter, int groupDistance) {
        return search(level, player, conditions, groupCenter, groupDistance, 0);
    }

    private static BlockPos search(Level level, Player player, SpawnerConditions conditions, BlockPos groupCenter,
                                   int groupDistance, int lift) {
        boolean grouped = groupCenter != null && groupDistance >= 0;
        BlockPos base = grouped ? groupCenter : player.blockPosition();
        int range = grouped ? groupDistance : (int) conditions.getMaxdist();
        for (int attempt = 0; attempt < 64; attempt++) {
            BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, base.offset(
                    level.random.nextInt(2 * range + 1) - range, 0, level.random.nextInt(2 * range + 1) - range));
            BlockPos pos = ground.above(lift);
            double distanceSqr = new Vec3(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D).distanceToSqr(player.position());
            int vertical = (int) Math.abs(pos.getY() - player.getY());
            if (ground.getY() > level.getMinBuildHeight() && pos.getY() >= conditions.getMinheight()
                    && pos.getY() <= conditions.getMaxheight() && distanceSqr >= conditions.getMindist() * conditions.getMindist()
                    && distanceSqr <= conditions.getMaxdist() * conditions.getMaxdist()
                    && (conditions.getVerticalMindist() == -1 || vertical >= conditions.getVerticalMindist())
                    && (conditions.getVerticalMaxdist() == -1 || vertical <= conditions.getVerticalMaxdist())
                    && level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir()) {
                return pos;
            }
        }
        return null;
    }
}
