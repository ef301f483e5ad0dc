// Stand-in for Mojang's Brigadier: a text shown to the command's user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
