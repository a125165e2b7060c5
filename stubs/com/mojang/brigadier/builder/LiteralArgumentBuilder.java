// Stand-in for Mojang's Brigadier (host library, not the real one): a node for a fixed word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        int end = reader.getCursor() + literal.length();
        String input = reader.getString();
        if (!input.startsWith(literal, reader.getCursor()) || end < input.length() && input.charAt(end) != ' ') return false;
        reader.setCursor(end);
        return true;
    }

    @Override
    public void listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Brigadier's literal node offers itself when the typed word matches ignoring case; here
        // the builder's case-sensitive prefix check decides.
        builder.suggest(literal);
    }
}
