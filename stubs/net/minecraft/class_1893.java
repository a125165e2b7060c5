// Stand-in for Minecraft's Enchantments (host, not the real game).
package net.minecraft;

public class class_1893 {
    public static final class_1887 field_9131 = new class_1887();
}
