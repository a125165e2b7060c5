// Stand-in for Minecraft's Registries (host, not the real game).
package net.minecraft;

public class class_7924 {
    public static final class_5321<class_2378<class_1937>> field_41223 =
            new class_5321<>(new class_2960("minecraft", "root"), new class_2960("minecraft", "dimension"));
}
