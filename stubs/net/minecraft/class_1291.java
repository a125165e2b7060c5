// Stand-in for Minecraft's MobEffect (host, not the real game): an effect and its id.
package net.minecraft;

public class class_1291 {
    final String id;

    class_1291(String id) {
        this.id = id;
    }
}
