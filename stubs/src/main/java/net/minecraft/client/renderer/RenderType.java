// Stand-in for Minecraft's RenderType: how a batch of vertices is drawn; one instance per kind and width.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    private final String name;

    private RenderType(String name) {
        this.name = name;
    }

    public static RenderType debugLineStrip(double width) {
        return TYPES.computeIfAbsent("debug_line_strip " + width, RenderType::new);
    }

    public static RenderType debugFilledBox() {
        return TYPES.computeIfAbsent("debug_filled_box", RenderType::new);
    }

    @Override
    public String toString() {
        return name;
    }
}
