// Stand-in for Mojang's Brigadier (host library, not the real one): gathers the completions that
// start with the word typed so far.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String remaining;
    private final List<String> texts = new ArrayList<>();

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public SuggestionsBuilder suggest(String text) {
        // Unlike here, Brigadier adds unfiltered text, skipping only the typed word itself.
        if (text.startsWith(remaining)) texts.add(text);
        return this;
    }

    public Suggestions build() {
        return new Suggestions(List.copyOf(texts));
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(build());
    }
}
