// Stand-in for Minecraft's Mth: the math helpers the mod and the stand-ins call.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int floor(double value) {
        return (int) Math.floor(value);
    }

    public static int ceil(double value) {
        return (int) Math.ceil(value);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    // Hue, saturation and value in 0..1 to 0xRRGGBB.
    public static int hsvToRgb(float hue, float saturation, float value) {
        int sector = (int) (hue * 6.0F) % 6;
        float fraction = hue * 6.0F - (float) Math.floor(hue * 6.0F);
        float p = value * (1.0F - saturation);
        float q = value * (1.0F - fraction * saturation);
        float t = value * (1.0F - (1.0F - fraction) * saturation);
        float[] rgb = switch (sector) {
            case 0 -> new float[] {value, t, p};
            case 1 -> new float[] {q, value, p};
            case 2 -> new float[] {p, value, t};
            case 3 -> new float[] {p, q, value};
            case 4 -> new float[] {t, p, value};
            // A negative hue's sector lands here; the game throws instead.
            default -> new float[] {value, p, q};
        };
        return clamp((int) (rgb[0] * 255.0F), 0, 255) << 16
                | clamp((int) (rgb[1] * 255.0F), 0, 255) << 8
                | clamp((int) (rgb[2] * 255.0F), 0, 255);
    }
}
