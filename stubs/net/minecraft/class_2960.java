// Stand-in for Minecraft's ResourceLocation (host, not the real game).
package net.minecraft;

public record class_2960(String namespace, String path) {
}
