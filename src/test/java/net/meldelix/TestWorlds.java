package net.meldelix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Builds each job's world on the stand-in server, with the mod loaded as NeoForge loads it.
 */
public final class TestWorlds {
    static {
        ModLoader.load(Dist.DEDICATED_SERVER);
    }

    private TestWorlds() {
    }

    /**
     * Starts a server in the folder with these TOML lines as its server config; every other value keeps its
     * default. Close it to unload the config again.
     */
    public static MinecraftServer server(Path folder, String... configLines) {
        try {
            Path config = folder.resolve("serverconfig/decayingreality-server.toml");
            Files.createDirectories(config.getParent());
            if (configLines.length > 0) {
                Files.writeString(config, String.join("\n", configLines) + "\n");
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        MinecraftServer server = new MinecraftServer(folder, 42L);
        server.start();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, name, 4);
        player.moveTo(x, y, z, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A player whose client (Minecraft.getInstance()) is attached before it logs in, as on an integrated server. */
    public static ServerPlayer joinWithClient(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, name, 4);
        player.moveTo(x, y, z, 0.0F, 0.0F);
        Minecraft.getInstance().attach(player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Stone banks at y 63 (x -4..3 and 9..16, z -2..2) and between them a deck sub-level posed at x 4..8, z -1..1. */
    public static ServerSubLevel deckCrossing(ServerLevel level) {
        fill(level, Blocks.STONE, -4, 63, -2, 3, 63, 2);
        fill(level, Blocks.STONE, 9, 63, -2, 16, 63, 2);
        ServerSubLevel deck = SubLevelContainer.getContainer(level).allocateNewSubLevel(new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d()));
        BlockPos c = deck.getPlot().getCenterBlock();
        fill(level, Blocks.STONE, c.getX(), c.getY(), c.getZ() - 1, c.getX() + 4, c.getY(), c.getZ() + 1);
        deck.setPose(new Pose3d(new Vector3d(4, 63, 0), new Quaterniond(), new Vector3d(c.getX(), c.getY(), c.getZ())));
        return deck;
    }

    public static int run(ServerPlayer player, String command) {
        return player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public static void fill(Level level, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    level.setBlockAndUpdate(new BlockPos(x, y, z), block.defaultBlockState());
                }
            }
        }
    }

    public static void tick(MinecraftServer server, int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }
}
