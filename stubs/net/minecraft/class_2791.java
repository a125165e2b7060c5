// Stand-in for Minecraft's ChunkAccess (host, not the real game).
package net.minecraft;

public abstract class class_2791 {
}
