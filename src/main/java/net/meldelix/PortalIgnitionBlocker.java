/*
 * Restricts nether portal formation in configured dimensions to positions inside allowed
 * structures, and tells the player whose ignition was refused. Right-clicks with flint and steel
 * or a fire charge record the player's dimension, target position and game tick, keyed by player
 * UUID. When a portal spawn is cancelled, the online players' records are checked for one from the
 * same tick and dimension within two blocks, and that player gets a message. A matched record is
 * removed; others stay until that player's next recorded click overwrites them.
 */
package net.meldelix;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class PortalIgnitionBlocker {
    /**
     * Holds at most one attempt per player; a newer click replaces the older one.
     */
    private static final Map<UUID, IgnitionAttempt> IGNITION_ATTEMPTS = new ConcurrentHashMap<>();

    private PortalIgnitionBlocker() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Attempts are only needed for the message, so nothing is recorded when either the feature
        // or its notification is off.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.PORTAL_RESTRICTIONS_ENABLED)
            || !DecayingRealityConfig.get(DecayingRealityConfig.PORTAL_BLOCK_NOTIFICATION_ENABLED)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        ItemStack heldItem = event.getItemStack();
        if (!heldItem.is(Items.FLINT_AND_STEEL) && !heldItem.is(Items.FIRE_CHARGE)) {
            return;
        }

        Direction face = event.getFace();
        // Fire goes on the block beside the clicked face, so that neighbour is recorded; with no
        // face the clicked block itself is used.
        BlockPos ignitionPos = face == null
            ? event.getPos()
            : event.getPos().relative(face);
        // immutable() ensures the stored position cannot change after it is recorded.
        IGNITION_ATTEMPTS.put(serverPlayer.getUUID(), new IgnitionAttempt(
            serverPlayer.level().dimension(),
            ignitionPos.immutable(),
            serverPlayer.level().getGameTime()
        ));
    }

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.PORTAL_RESTRICTIONS_ENABLED)) {
            return;
        }
        // Only a ServerLevel offers the structure data the check needs; other levels pass through
        // unchanged.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Cancelling stops the portal from forming, and only refused portals trigger a
        // notification.
        if (!isWithinAllowedStructure(serverLevel, event.getPos())) {
            event.setCanceled(true);
            notifyIgnitingPlayer(serverLevel, event.getPos());
        }
    }

    private static void notifyIgnitingPlayer(ServerLevel level, BlockPos portalPos) {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.PORTAL_BLOCK_NOTIFICATION_ENABLED)) {
            return;
        }

        long gameTime = level.getGameTime();
        for (ServerPlayer player : level.players()) {
            IgnitionAttempt attempt = IGNITION_ATTEMPTS.get(player.getUUID());
            // The click and the portal spawn must share one game tick; distSqr above 4 means more
            // than two blocks apart, e.g. (0,64,0) to (1,64,1) gives 2 and matches, while (2,64,1)
            // gives 5 and is skipped.
            if (attempt == null || attempt.gameTime() != gameTime
                || attempt.dimension() != level.dimension()
                || attempt.position().distSqr(portalPos) > 4.0D) {
                continue;
            }

            player.displayClientMessage(
                Component.translatable("message.decayingreality.portal_wrong_location"),
                true
            );
            IGNITION_ATTEMPTS.remove(player.getUUID());
            // Only the first matching player is told.
            return;
        }
    }

    private static boolean isWithinAllowedStructure(ServerLevel level, BlockPos position) {
        List<? extends String> configuredStructureIds = DecayingRealityConfig.get(
            DecayingRealityConfig.ALLOWED_PORTAL_STRUCTURES
        );
        List<? extends String> blockedDims = DecayingRealityConfig.get(
            DecayingRealityConfig.DIMS_TO_BLOCK_FORMATION_IN
        );

        // Any portal outside a listed dimension is allowed without checking structures.
        boolean found = false;
        for (String blockedDim : blockedDims) {
            ResourceKey<Level> dimensionKey = level.dimension();
            if (dimensionKey.location().toString().equals(blockedDim)){
                found = true;
                break;
            }
        }
        if (!found) {
            return true;
        }

        // An empty structure list blocks every portal in a listed dimension.
        if (configuredStructureIds.isEmpty()) {
            return false;
        }

        Registry<Structure> structureRegistry = level.registryAccess()
            .registryOrThrow(Registries.STRUCTURE);
        StructureManager structureManager = level.structureManager();

        for (String configuredId : configuredStructureIds) {
            // Ids that fail to parse or are not in the structure registry are skipped rather than
            // treated as errors.
            ResourceLocation structureId = ResourceLocation.tryParse(configuredId);
            if (structureId == null) {
                continue;
            }

            ResourceKey<Structure> structureKey = ResourceKey.create(
                Registries.STRUCTURE,
                structureId
            );
            Optional<Holder.Reference<Structure>> structureHolder = structureRegistry.getHolder(
                structureKey
            );
            if (structureHolder.isEmpty()) {
                continue;
            }

            StructureStart start = structureManager.getStructureWithPieceAt(
                position,
                structureHolder.get().value()
            );
            // isValid is true only when the position lies in a piece of a generated instance of
            // this structure.
            if (start.isValid()) {
                return true;
            }
        }

        // No configured structure contains the position, so the portal is refused.
        return false;
    }

    /**
     * The dimension, target position and game tick of one player's latest ignition click.
     */
    private record IgnitionAttempt(
        ResourceKey<Level> dimension,
        BlockPos position,
        long gameTime
    ) {
    }
}
