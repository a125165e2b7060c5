// Stand-in for Minecraft's Block (host, not the real game): how much light it blocks (15 = opaque).
package net.minecraft;

public class class_2248 {
    final int lightBlock;
    final class_2680 state = new class_2680(this);

    class_2248(int lightBlock) {
        this.lightBlock = lightBlock;
    }
}
