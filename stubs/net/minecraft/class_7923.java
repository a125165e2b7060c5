// Stand-in for Minecraft's BuiltInRegistries (host, not the real game): the items and blocks that
// the presets, the example and the tests use; any other id is absent.
package net.minecraft;

public class class_7923 {
    public static final class_2378<class_1792> field_41178 = new class_2378<>();
    public static final class_2378<class_2248> field_41175 = new class_2378<>();

    static {
        for (String id : new String[] {"diamond_pickaxe", "netherite_pickaxe", "diamond_shovel", "netherite_shovel", "stick"}) {
            field_41178.register(id, new class_1792());
        }
        class_2246.bootstrap();
    }
}
