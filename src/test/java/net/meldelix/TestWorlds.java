package net.meldelix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.hamderber.chunklibrary.data.ChunkData;
import com.simibubi.create.content.equipment.armor.BacktankBlockEntity;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevelPlot;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Builds each job's world on the stand-in server, with the mod loaded as NeoForge loads it.
 */
public final class TestWorlds {
    static {
        // Loads the mod once, when this class is first used, before any server starts.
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
            // With no lines nothing is written, so a file left by an earlier server in the same
            // folder still applies.
            if (configLines.length > 0) {
                // Lines are joined with newlines and end with one.
                Files.writeString(config, String.join("\n", configLines) + "\n");
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // A fixed seed, so every server builds the same world.
        MinecraftServer server = new MinecraftServer(folder, 42L);
        server.start();
        return server;
    }

    public static ServerPlayer join(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, name, 4);
        // The position is set before placeNewPlayer, so the player logs in at (x, y, z).
        player.moveTo(x, y, z, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** A player whose client (Minecraft.getInstance()) is attached before it logs in, as on an integrated server. */
    public static ServerPlayer joinWithClient(MinecraftServer server, ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(server, level, name, 4);
        player.moveTo(x, y, z, 0.0F, 0.0F);
        // The client is attached before login, so it exists when the join runs.
        Minecraft.getInstance().attach(player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Stone banks at y 63 (x -4..3 and 9..16, z -2..2) and between them a deck sub-level posed at x 4..8, z -1..1. */
    public static ServerSubLevel deckCrossing(ServerLevel level) {
        fill(level, Blocks.STONE, -4, 63, -2, 3, 63, 2);
        fill(level, Blocks.STONE, 9, 63, -2, 16, 63, 2);
        // Five blocks wide from x 4, the deck fills the gap x 4..8 between the banks.
        return deck(level, 5, 3, 4, 63, -1);
    }

    public static int run(ServerPlayer player, String command) {
        return player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public static void fill(Level level, Block block, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Bounds are inclusive; a low bound above its high bound fills nothing.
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

    // An obsidian frame at y 64..68 along X from x, with a 2 by 3 opening; returns its bottom block, lit from above.
    public static BlockPos portalFrame(Level level, int x) {
        // The frame is 4 wide and 5 tall over x..x+3 and y 64..68, then its 2 by 3 opening is
        // cleared.
        fill(level, Blocks.OBSIDIAN, x, 64, 0, x + 3, 68, 0);
        fill(level, Blocks.AIR, x + 1, 65, 0, x + 2, 67, 0);
        return new BlockPos(x + 1, 64, 0);
    }

    public static void structure(ServerLevel level, String id, BoundingBox... pieces) {
        Structure structure = level.registryAccess().<Structure>registryOrThrow(Registries.STRUCTURE)
                .getHolder(ResourceKey.create(Registries.STRUCTURE, ResourceLocation.parse(id))).orElseThrow().value();
        level.structureManager().addStart(new StructureStart(structure, List.of(pieces)));
    }

    public static BacktankBlockEntity backtank(Level level, Block block, float speed) {
        // The block goes at the origin first, then a block entity there with the given speed.
        level.setBlockAndUpdate(BlockPos.ZERO, block.defaultBlockState());
        BacktankBlockEntity tank = new BacktankBlockEntity(BlockPos.ZERO, block.defaultBlockState());
        tank.setSpeed(speed);
        level.setBlockEntity(tank);
        return tank;
    }

    /** J10: the Nether's regeneration off; tracked: vanilla chunks, a plot chunk, a missing level, a bad id. */
    public static MinecraftServer trackedChunksServer(Path folder, String... configLines) {
        // The caller's lines come first, and the Nether line is always appended.
        MinecraftServer server = server(folder, Stream.concat(Stream.of(configLines), Stream.of(
                "unclaimedChunksAddon.dimensions.\"minecraft:the_nether\".regenerationEnabled = false")).toArray(String[]::new));
        ChunkData data = ChunkData.get(server.overworld());
        data.track("minecraft:overworld", new ChunkPos(5, 5));
        data.track("minecraft:overworld", new ChunkPos(6, 5));
        data.track("minecraft:overworld", new ChunkPos(SubLevelPlot.FIRST_CHUNK_X, 0));
        data.track("minecraft:the_nether", new ChunkPos(2, 2));
        data.track("minecraft:the_end", new ChunkPos(0, 0));
        data.track("minecraft:the_end", new ChunkPos(1, 1));
        data.track("minecraft:the_end", new ChunkPos(100, 0));
        data.track("lostcities:lostcity", new ChunkPos(0, 0));
        data.track("Not A Dim", new ChunkPos(0, 0));
        return server;
    }

    /**
     * Stone ground with its top at y = 64 over x, z 0..63, the shared spawn far off, zombies (1 to 4) as the
     * monsters, a player at (4, 64, 44) and a deck resting on the ground at x, z 40..48.
     */
    public static SpawnWorld spawnWorld(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // Stone at y 63 puts the ground's top at 64.
        fill(level, Blocks.STONE, 0, 63, 0, 63, 63, 63);
        level.setDefaultSpawnPos(new BlockPos(-1000, 64, -1000));
        level.spawnLists.put(MobCategory.MONSTER, List.of(new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE, 100, 1, 4)));
        // The deck is posed at y 64 on the ground's top, so its own top is at 65, 36 blocks east
        // of the player.
        return new SpawnWorld(level, join(server, level, "Steve", 4.0, 64.0, 44.0), deck(level, 8, 8, 40.0, 64.0, 40.0));
    }

    public record SpawnWorld(ServerLevel level, ServerPlayer player, ServerSubLevel deck) {
    }

    /** J6: stone floor at y 63 for x 0..4 and x 10..14 (z -1..1), air between. */
    public static void gap(Level level) {
        fill(level, Blocks.STONE, 0, 63, -1, 4, 63, 1);
        fill(level, Blocks.STONE, 10, 63, -1, 14, 63, 1);
    }

    /** A sub-level whose plot holds a sizeX x 1 x sizeZ stone deck from its centre block, that block posed at (x, y, z). */
    public static ServerSubLevel deck(ServerLevel level, int sizeX, int sizeZ, double x, double y, double z) {
        // It is allocated at a plain pose first, so the plot and its centre block exist before
        // filling.
        ServerSubLevel deck = SubLevelContainer.getContainer(level).allocateNewSubLevel(pose(0, 0, 0, BlockPos.ZERO));
        BlockPos c = deck.getPlot().getCenterBlock();
        // Stone is filled in plot coordinates, and the pose then shows it in the world; a size of
        // 0 fills nothing.
        fill(level, Blocks.STONE, c.getX(), c.getY(), c.getZ(), c.getX() + sizeX - 1, c.getY(), c.getZ() + sizeZ - 1);
        deck.setPose(pose(x, y, z, c));
        return deck;
    }

    /** A pose without rotation that shows the local block's corner at (x, y, z). */
    public static Pose3d pose(double x, double y, double z, BlockPos local) {
        // With no rotation, every local block keeps its offset: pose(5, 63, -1, c) shows c + (2,
        // 1, 1) at (7, 64, 0).
        return new Pose3d(new Vector3d(x, y, z), new Quaterniond(), new Vector3d(local.getX(), local.getY(), local.getZ()));
    }
}
