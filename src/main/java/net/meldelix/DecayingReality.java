/*
 * Wires the mod together at construction. It registers the server config spec and subscribes the
 * portal and sleep handler classes plus the debug and addon listeners on the game event bus. It
 * also hooks payload registration on the mod bus, where the two path-visual payloads are
 * registered as server-to-client messages with their codecs and client handlers.
 */
package net.meldelix;

import com.mojang.logging.LogUtils;

import net.meldelix.pathfinding.debug.PathVisualNetwork;
import net.meldelix.pathfinding.debug.PathVisualPayload;
import net.meldelix.pathfinding.debug.PathVisualTogglePayload;
import net.meldelix.pathfinding.debug.PathVisuals;
import net.meldelix.pathfinding.debug.SubLevelSpawnDebug;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod(DecayingReality.MODID)
public class DecayingReality {
    public static final String MODID = "decayingreality";
    public static final Logger LOGGER = LogUtils.getLogger();

    public DecayingReality(ModContainer modContainer, IEventBus modBus) {
        modContainer.registerConfig(ModConfig.Type.SERVER, DecayingRealityConfig.SPEC);
        // Registering a class object subscribes its static @SubscribeEvent methods, so the
        // handlers in these classes must stay static.
        NeoForge.EVENT_BUS.register(PortalIgnitionBlocker.class);
        NeoForge.EVENT_BUS.register(SleepDecayHandler.class);
        NeoForge.EVENT_BUS.addListener(PathVisuals::registerCommands);
        NeoForge.EVENT_BUS.addListener(PathVisuals::playerLogin);
        NeoForge.EVENT_BUS.addListener(PathVisuals::serverTick);
        NeoForge.EVENT_BUS.addListener(PathVisuals::serverStarting);
        NeoForge.EVENT_BUS.addListener(SubLevelSpawnDebug::serverTick);
        NeoForge.EVENT_BUS.addListener(SubLevelSpawnDebug::serverStarting);
        NeoForge.EVENT_BUS.addListener(UnclaimedChunksAddon::registerCommands);
        // Payload registration is a mod-bus event, so this listener goes on modBus rather than
        // NeoForge.EVENT_BUS.
        modBus.addListener(this::registerPayloadHandlers);
    }

    private void registerPayloadHandlers(RegisterPayloadHandlersEvent event) {
        // Both payloads share this registrar and so are registered under the same version string
        // "1".
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(
                PathVisualPayload.TYPE,
                PathVisualPayload.STREAM_CODEC,
                PathVisualNetwork::handlePath
        );
        registrar.playToClient(
                PathVisualTogglePayload.TYPE,
                PathVisualTogglePayload.STREAM_CODEC,
                PathVisualNetwork::handleToggle
        );
    }
}
