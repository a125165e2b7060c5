// Stand-in for Minecraft's Item (host, not the real game).
package net.minecraft;

public class class_1792 {
}
