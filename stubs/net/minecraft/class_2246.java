// Stand-in for Minecraft's Blocks (host, not the real game): opaque blocks block light, air and glass don't.
package net.minecraft;

public class class_2246 {
    public static final class_2248 AIR = register("air", 0);
    public static final class_2248 GLASS = register("glass", 0);
    public static final class_2248 BEACON = register("beacon", 0);
    public static final class_2248 STONE = register("stone", 15);
    public static final class_2248 field_9987 = register("bedrock", 15);

    static {
        for (String id : new String[] {"deepslate", "tuff", "netherrack", "dirt", "gravel", "sand"}) register(id, 15);
    }

    static void bootstrap() {
    }

    private static class_2248 register(String id, int lightBlock) {
        return class_7923.field_41175.register(id, new class_2248(lightBlock));
    }
}
