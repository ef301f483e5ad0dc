// Stand-in for Minecraft's RenderType: how a batch of vertices is drawn; one instance per kind and width.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public record RenderType(String name) {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    public static RenderType debugLineStrip(double width) { return TYPES.computeIfAbsent("debug_line_strip " + width, RenderType::new); }
    public static RenderType debugFilledBox() { return TYPES.computeIfAbsent("debug_filled_box", RenderType::new); }
}
