// Stand-in for Minecraft's Registry (host, not the real game): ids of the "minecraft" namespace.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final Map<class_2960, T> entries = new HashMap<>();

    T register(String path, T value) {
        entries.put(new class_2960("minecraft", path), value);
        return value;
    }

    public Optional<T> method_17966(class_2960 location) {
        return Optional.ofNullable(entries.get(location));
    }
}
