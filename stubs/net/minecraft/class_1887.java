// Stand-in for Minecraft's Enchantment (host, not the real game).
package net.minecraft;

public class class_1887 {
}
