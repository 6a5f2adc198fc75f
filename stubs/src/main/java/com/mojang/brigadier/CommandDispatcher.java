package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Brigadier's CommandDispatcher: keeps the command tree and parses input against it. */
public class CommandDispatcher<S> {

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Brigadier merges a command into any root of the same name; here each builder is simply
     * appended, so with two of one name the first that parses wins.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        this.roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        return find(this.roots, new StringReader(input), context, "Unknown command").run(context);
    }

    // A node whose requirement fails is skipped, as if it were not there.
    private Command<S> find(List<ArgumentBuilder<S, ?>> nodes, StringReader reader, CommandContext<S> context, String unmatched)
            throws CommandSyntaxException {
        CommandSyntaxException error = new CommandSyntaxException(unmatched);
        int start = reader.getCursor();
        // Brigadier tries every child and keeps the best parse; here the first node that parses is
        // taken, and a failure deeper down is never retried with its siblings.
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(context.getSource())) {
                continue;
            }
            try {
                if (!node.parse(reader, context)) {
                    reader.setCursor(start);
                    continue;
                }
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException exception) {
                error = exception;
                reader.setCursor(start);
                continue;
            }
            if (!reader.canRead()) {
                if (node.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command");
                }
                return node.getCommand();
            }
            reader.expect(' ');
            return find(node.getArguments(), reader, context, "Incorrect argument for command");
        }
        throw error;
    }
}
