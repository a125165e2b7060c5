// Stand-in for Minecraft's MobEffects (host, not the real game).
package net.minecraft;

public class class_1294 {
    public static final class_1291 field_5917 = new class_1291("minecraft:haste");
}
