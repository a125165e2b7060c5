// Stand-in for Mojang's Brigadier (host library, not the real one): the completions offered.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> texts) {
}
