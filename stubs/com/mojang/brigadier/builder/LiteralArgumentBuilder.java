// Replacement for Brigadier's LiteralArgumentBuilder: a node matched by a fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) { this.literal = literal; }

    @Override
    protected LiteralArgumentBuilder<S> getThis() { return this; }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int end = reader.getCursor() + literal.length();
        // A mismatch throws Unknown command here, while Brigadier's literal node reports the
        // literal it expected.
        if (!reader.getString().startsWith(literal, reader.getCursor()) || (end < reader.getString().length() && reader.getString().charAt(end) != ' ')) {
            throw new CommandSyntaxException("Unknown command", reader);
        }
        reader.setCursor(end);
    }
}
