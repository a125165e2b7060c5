// Stand-in for Minecraft's InteractionHand (host, not the real game).
package net.minecraft;

public enum class_1268 { MAIN_HAND }
