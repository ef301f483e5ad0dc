// Stand-in for Mojang's Brigadier: the command tree, and parsing and running of space-separated input.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() { return root; }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    // Each word goes to a usable child: a literal of that name first, else the first argument that parses.
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                reader.skip(); // the space ending the previous word
            }
            int start = reader.getCursor();
            String word = input.substring(start).split(" ", 2)[0];
            CommandNode<S> next = node.getChild(word);
            CommandSyntaxException error = null;
            // Brigadier itself considers only the literal when a child of that name exists, so it
            // tries no argument if the source cannot use that literal; this stub falls through to
            // the argument children.
            if (next instanceof LiteralCommandNode<S> && next.canUse(source)) {
                reader.setCursor(start + word.length());
            } else {
                next = null;
                // Brigadier parses every candidate argument child and keeps the best result; this
                // stub stops at the first child that parses, so child order decides.
                for (CommandNode<S> child : node.getChildren()) {
                    if (word.isEmpty() || !(child instanceof ArgumentCommandNode<S, ?> argument)
                            || !child.canUse(source)) {
                        continue;
                    }
                    reader.setCursor(start);
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.canRead() && reader.peek() != ' ') {
                            throw CommandSyntaxException.DISPATCHER_EXPECTED_ARGUMENT_SEPARATOR
                                    .createWithContext(reader);
                        }
                        arguments.put(child.getName(), value);
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = error == null ? e : error;
                    }
                }
            }
            if (next == null) {
                reader.setCursor(start);
                throw error != null ? error : (node == root ? CommandSyntaxException.DISPATCHER_UNKNOWN_COMMAND
                        : CommandSyntaxException.DISPATCHER_UNKNOWN_ARGUMENT).createWithContext(reader);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw CommandSyntaxException.DISPATCHER_UNKNOWN_COMMAND.createWithContext(reader);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
