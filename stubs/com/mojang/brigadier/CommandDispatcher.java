// Stand-in for Mojang's Brigadier (host library, not the real one): the command tree, its parsing,
// execution and completion.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns the builder passed in, where Brigadier returns the built LiteralCommandNode.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        root.then(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        Command<S> command = parse(input, context).getCommand();
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(context);
    }

    /** Completions for the input's last, partial word. */
    public Suggestions getCompletionSuggestions(String input, S source) {
        // Brigadier takes ParseResults and returns a CompletableFuture; this parses the raw input
        // itself and completes at once.
        int start = input.lastIndexOf(' ') + 1;
        CommandContext<S> context = new CommandContext<>(source);
        SuggestionsBuilder builder = new SuggestionsBuilder(input.substring(start));
        try {
            for (ArgumentBuilder<S, ?> child : parse(input.substring(0, Math.max(start - 1, 0)), context).getChildren()) {
                if (child.getRequirement().test(source)) child.listSuggestions(context, builder);
            }
        } catch (CommandSyntaxException e) {
            // What comes before the last word is not a command: nothing to complete.
        }
        return builder.build();
    }

    private ArgumentBuilder<S, ?> parse(String input, CommandContext<S> context) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            if (node != root) reader.expect(' ');
            node = next(node, reader, context);
        }
        return node;
    }

    /** A literal that matches wins; else the first argument that reads the next word. */
    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (boolean literals : new boolean[] {true, false}) {
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if (child instanceof LiteralArgumentBuilder != literals || !child.getRequirement().test(context.getSource())) continue;
                try {
                    if (child.parse(reader, context)) return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
                reader.setCursor(start);
            }
        }
        throw error != null ? error
                : new CommandSyntaxException("Unknown or incomplete command at position " + start + ": " + reader.getString());
    }
}
