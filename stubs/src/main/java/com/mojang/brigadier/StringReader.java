// Stand-in for Mojang's Brigadier: a cursor over the command input, with the reads parsing needs.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() { return string; }

    public int getCursor() { return cursor; }

    public void setCursor(int cursor) { this.cursor = cursor; }

    public boolean canRead() { return cursor < string.length(); }

    public char peek() { return string.charAt(cursor); }

    public void skip() { cursor++; }

    // Reads an unquoted word (ASCII letters, digits and _ - . +) that must be true or false.
    public boolean readBoolean() throws CommandSyntaxException {
        int start = cursor;
        // Quoted input is not read here, unlike Brigadier, whose readBoolean also accepts a quoted
        // true or false.
        while (canRead() && (peek() < 128 && Character.isLetterOrDigit(peek()) || "_-.+".indexOf(peek()) >= 0)) {
            skip();
        }
        String value = string.substring(start, cursor);
        if (value.isEmpty()) {
            throw CommandSyntaxException.READER_EXPECTED_BOOL.createWithContext(this);
        }
        if (!value.matches("true|false")) {
            cursor = start;
            throw CommandSyntaxException.READER_INVALID_BOOL.createWithContext(this, value);
        }
        return value.equals("true");
    }
}
