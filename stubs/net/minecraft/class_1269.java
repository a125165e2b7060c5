// Stand-in for Minecraft's InteractionResult (host, not the real game).
package net.minecraft;

public enum class_1269 { field_5811 }
