// Stand-in for Mojang's Brigadier: a message holding a plain string.
package com.mojang.brigadier;

public record LiteralMessage(String string) implements Message {
    @Override
    public String getString() { return string; }
}
