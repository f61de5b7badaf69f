// Replacement for Brigadier's CommandDispatcher: parses a typed line against the registered tree and runs the node's command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) { roots.add(command); }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        Command<S> command = parse(roots, reader, source, arguments);
        return command.run(new CommandContext<>(source, arguments));
    }

    /**
     * Tries each child the source may use; the first that takes the rest of the line wins, and
     * when none does the error that got furthest is thrown.
     */
    private Command<S> parse(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException furthest = null;
        // Children are tried in order and the first that reads the rest of the line wins.
        // Brigadier instead tries only a matching literal when one exists, otherwise the
        // arguments, and ranks every parse.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(source)) continue;
            reader.setCursor(start);
            Map<String, Object> branch = new HashMap<>(arguments);
            try {
                node.parse(reader, branch);
                Command<S> command;
                if (!reader.canRead()) {
                    command = node.getCommand();
                    if (command == null) throw new CommandSyntaxException("Unknown or incomplete command", reader);
                } else if (reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument", reader);
                } else {
                    reader.skip();
                    command = parse(node.getArguments(), reader, source, branch);
                }
                arguments.putAll(branch);
                return command;
            } catch (CommandSyntaxException e) {
                if (furthest == null || e.getCursor() > furthest.getCursor()) furthest = e;
            }
        }
        reader.setCursor(start);
        throw furthest != null ? furthest : new CommandSyntaxException(nodes.isEmpty() ? "Incorrect argument for command" : "Unknown command", reader);
    }
}
