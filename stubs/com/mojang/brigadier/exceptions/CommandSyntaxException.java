// Replacement for Brigadier's CommandSyntaxException: what went wrong, and where in the typed line.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message);
        this.input = null;
        this.cursor = -1;
    }

    public CommandSyntaxException(String message, StringReader reader) {
        super(message);
        this.input = reader.getString();
        this.cursor = reader.getCursor();
    }

    public int getCursor() { return cursor; }

    @Override
    public String getMessage() {
        // Brigadier adds at position N and keeps at most the last ten characters before the
        // marker; this stub shows the whole prefix.
        return input == null ? super.getMessage() : super.getMessage() + ": " + input.substring(0, cursor) + "<--[HERE]";
    }
}
