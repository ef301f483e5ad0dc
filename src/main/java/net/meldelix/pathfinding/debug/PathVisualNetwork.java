/*
 * Client handlers for the two path-debug payloads. Each defers its state change through
 * enqueueWork, so ClientPathVisualState is updated from the context's scheduled work, not directly
 * in the handler.
 */
package net.meldelix.pathfinding.debug;

import net.meldelix.pathfinding.debug.client.ClientPathVisualState;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PathVisualNetwork {

    private PathVisualNetwork() {}

    public static void handlePath(PathVisualPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPathVisualState.accept(payload));
    }

    public static void handleToggle(PathVisualTogglePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientPathVisualState.setEnabled(payload.enabled()));
    }
}
