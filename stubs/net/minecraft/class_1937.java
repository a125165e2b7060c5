// Stand-in for Minecraft's Level (host, not the real game): knows its dimension.
package net.minecraft;

public class class_1937 {
    private final class_5321<class_1937> dimension;

    protected class_1937(class_5321<class_1937> dimension) {
        this.dimension = dimension;
    }

    public class_5321<class_1937> method_27983() {
        return dimension;
    }
}
