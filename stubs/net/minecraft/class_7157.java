// Stand-in for Minecraft's CommandBuildContext (host, not the real game).
package net.minecraft;

public interface class_7157 {
}
