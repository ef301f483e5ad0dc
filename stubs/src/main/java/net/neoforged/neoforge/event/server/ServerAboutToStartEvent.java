// Stand-in for NeoForge's ServerAboutToStartEvent: posted as the server starts, after its config loaded.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerAboutToStartEvent extends Event {
}
