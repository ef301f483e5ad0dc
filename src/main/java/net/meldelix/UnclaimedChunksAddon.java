/*
 * Protects chunks from regeneration and adds an operator command that queues all eligible tracked
 * chunks at once. The command reads the tracked-chunk list by serializing the ChunkData stored on
 * the overworld, and resolves each entry's dimension. For each resolved chunk it asks
 * isProtectedFromRegeneration, then the claim check, and hands only chunks that pass both to
 * ChunkRegenerator. Each skipped chunk is counted under one reason and reported in a single
 * summary.
 */
package net.meldelix;

import com.hamderber.chunklibrary.ChunkRegenerator;
import com.hamderber.chunklibrary.data.ChunkData;
import com.hamderber.unclaimedchunksregenerate.util.ChunkRegenLogic;
import com.mojang.brigadier.context.CommandContext;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class UnclaimedChunksAddon {
    private static final String END_DIMENSION_ID = "minecraft:the_end";

    private UnclaimedChunksAddon() {
    }

    public static void registerCommands(RegisterCommandsEvent event) {
        // Both settings are read only when commands are registered; queueAllUnclaimedChunks checks
        // them again when the command runs.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)
                || !DecayingRealityConfig.get(DecayingRealityConfig.FORCE_ALL_REGENERATION_COMMAND_ENABLED)) return;

        event.getDispatcher().register(Commands.literal("unclaimedchunksregenerate")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("force-all")
                        .executes(UnclaimedChunksAddon::queueAllUnclaimedChunks)));
    }

    /**
     * Decides whether a chunk must be kept from regeneration.
     */
    public static boolean isProtectedFromRegeneration(ServerLevel level, String dimensionId, ChunkPos chunkPos) {
        // With the addon off this method protects nothing, leaving the decision to other logic.
        if (!DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)) return false;

        // Any dimension with regeneration disabled in the config is protected entirely.
        if (!DecayingRealityConfig.isChunkRegenerationEnabled(dimensionId)) return true;

        if (!DecayingRealityConfig.get(DecayingRealityConfig.ALLOW_SABLE_SUBLEVEL_REGENERATION)) {
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            // Protect chunks inside the Sable sub-level bounds, and every chunk when no container is found.
            if (container == null || container.inBounds(chunkPos)) return true;
        }

        if (!END_DIMENSION_ID.equals(dimensionId)) return false;

        int radius = DecayingRealityConfig.get(DecayingRealityConfig.END_CENTER_PROTECTION_RADIUS_CHUNKS);
        // A radius of 0 turns the End centre protection off; otherwise the test is a circle in
        // chunk coordinates around chunk (0, 0), so with radius 2 chunk (1, 1) gives 2 <= 4 and is
        // protected while (2, 1) gives 5 and is not.
        if (radius == 0) return false;
        // Widen to long before multiplying so large radii cannot overflow.
        long x = chunkPos.x;
        long z = chunkPos.z;
        long radiusSquared = (long) radius * radius;
        return x * x + z * z <= radiusSquared;
    }

    private static int queueAllUnclaimedChunks(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        if (!DecayingRealityConfig.get(DecayingRealityConfig.UNCLAIMED_CHUNKS_ADDON_ENABLED)
                || !DecayingRealityConfig.get(DecayingRealityConfig.FORCE_ALL_REGENERATION_COMMAND_ENABLED)) {
            source.sendFailure(Component.literal("The Decaying Reality regeneration command is disabled."));
            return 0;
        }

        MinecraftServer server = source.getServer();
        // The tracked chunks are read from the saved form, each entry a compound holding a
        // dimension id under "dim" and a packed chunk position under "pos".
        CompoundTag savedData = ChunkData.get(server.overworld()).save(new CompoundTag(), server.registryAccess());
        ListTag trackedChunks = savedData.getList("chunks", Tag.TAG_COMPOUND);
        int queued = 0;
        int claimed = 0;
        int protectedChunks = 0;
        int unavailableDimensions = 0;

        for (Tag entry : trackedChunks) {
            // getList with TAG_COMPOUND only returns compound elements, so this cast holds.
            CompoundTag chunkTag = (CompoundTag) entry;
            String dimensionId = chunkTag.getString("dim");
            ResourceLocation dimensionLocation = ResourceLocation.tryParse(dimensionId);
            if (dimensionLocation == null) {
                unavailableDimensions++;
                continue;
            }

            ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionLocation);
            ServerLevel level = server.getLevel(dimensionKey);
            if (level == null) {
                unavailableDimensions++;
                continue;
            }

            ChunkPos chunkPos = new ChunkPos(chunkTag.getLong("pos"));
            // Protection is checked before claims, so a chunk that is both protected and claimed
            // is counted only as protected.
            if (isProtectedFromRegeneration(level, dimensionId, chunkPos)) {
                protectedChunks++;
                continue;
            }
            if (ChunkRegenLogic.isChunkClaimed(level, dimensionKey, chunkPos)) {
                claimed++;
                continue;
            }

            ChunkRegenerator.regenerateChunk(level, chunkPos);
            queued++;
        }

        // The counters are copied into effectively final locals because the message lambda below
        // cannot capture variables that change.
        int finalQueued = queued;
        int finalClaimed = claimed;
        int finalProtectedChunks = protectedChunks;
        int finalUnavailableDimensions = unavailableDimensions;
        // Passing true also broadcasts the summary to other operators; the returned count of
        // queued chunks is the command result.
        source.sendSuccess(() -> Component.literal(
                "Queued " + finalQueued + " unclaimed chunks for regeneration. "
                        + "Skipped " + finalClaimed + " claimed, " + finalProtectedChunks
                        + " protected, and " + finalUnavailableDimensions
                        + " in unavailable dimensions. Queued chunks regenerate the next time they load."
        ), true);
        return queued;
    }
}
