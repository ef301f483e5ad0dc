// Stand-in for Minecraft's MutableComponent: a literal text or a translation key with arguments.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.locale.Language;

public record MutableComponent(String text, String key, Object[] args) implements Component {
    @Override
    public String getString() {
        return key == null ? text : String.format(Language.getInstance().getOrDefault(key),
                Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray());
    }

    @Override
    public String toString() { return getString(); }
}
