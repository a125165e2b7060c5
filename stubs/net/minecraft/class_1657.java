// Stand-in for Minecraft's Player (host, not the real game).
package net.minecraft;

public abstract class class_1657 {
}
