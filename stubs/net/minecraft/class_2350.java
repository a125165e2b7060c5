// Stand-in for Minecraft's Direction (host, not the real game).
package net.minecraft;

public enum class_2350 { UP }
