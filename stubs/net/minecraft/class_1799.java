// Stand-in for Minecraft's ItemStack (host, not the real game): an item and its enchantment levels.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1799 {
    private final class_1792 item;
    final Map<class_1887, Integer> enchantments = new HashMap<>();

    public class_1799(class_1792 item) {
        this.item = item;
    }

    public void enchant(class_1887 enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public class_1792 method_7909() {
        return item;
    }
}
