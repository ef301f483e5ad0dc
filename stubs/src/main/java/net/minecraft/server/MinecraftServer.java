// Stand-in for Minecraft's MinecraftServer: three levels, the player list, the commands (registered when its
// resources load), the server config loaded at start, and the tick that posts ServerTickEvent.Post.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer implements CommandSource, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    /**
     * The structure registry holds only these nine entries, where the game's holds every structure
     * its data packs define.
     */
    private static final String[] STRUCTURES = {
        "ruined_portal", "ruined_portal_desert", "ruined_portal_jungle", "ruined_portal_mountain",
        "ruined_portal_nether", "ruined_portal_ocean", "ruined_portal_swamp", "village_plains", "desert_pyramid"
    };
    private final Path serverDirectory;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private int tickCount;

    public MinecraftServer(Path serverDirectory, long seed) {
        this.serverDirectory = serverDirectory;
        Registry<Structure> structures = registryAccess.add(new Registry<>(Registries.STRUCTURE));
        for (String name : STRUCTURES) {
            structures.register(ResourceLocation.withDefaultNamespace(name), new Structure());
        }
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
        // Each level gets its own seed here (seed + 1, seed + 2), while in the game every level
        // shares the world seed.
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, seed + 1));
        levels.put(Level.END, new ServerLevel(this, Level.END, seed + 2));
        // The server's resources load before it starts, and with them its commands.
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
    }

    public void start() {
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, serverDirectory.resolve("serverconfig"));
        // Only ServerAboutToStartEvent is posted; the game goes on to post ServerStartingEvent and
        // ServerStartedEvent.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent());
    }

    public void stop() { ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER); }

    @Override
    public void close() { stop(); }

    public void tickServer() {
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
        // Only the Post event is posted; NeoForge also posts ServerTickEvent.Pre before the levels
        // tick.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public RegistryAccess registryAccess() { return registryAccess; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    // The console: every permission, answers printed.
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, 4, this, null); }

    @Override
    public void sendSystemMessage(Component message) { LOGGER.info(message.getString()); }
}
