// Stand-in for Minecraft's ServerPlayer (host, not the real game): position, main hand, permission
// level and effects that tick down once per server tick.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class class_3222 extends class_1657 {
    private final class_3218 level;
    private final UUID uuid;
    private final int permissionLevel;
    private final Map<class_1291, class_1293> effects = new HashMap<>();
    private class_1799 mainHand = new class_1799(new class_1792());
    private double x, y, z;

    public class_3222(class_3218 level, UUID uuid, int permissionLevel) {
        this.level = level;
        this.uuid = uuid;
        this.permissionLevel = permissionLevel;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setMainHandItem(class_1799 stack) {
        mainHand = stack;
    }

    /** One tick of every effect; an effect at 0 goes. */
    public void tickEffects() {
        effects.values().removeIf(class_1293::tick);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1937 method_37908() {
        return level;
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    /**
     * The width and height are fixed here; Minecraft's follow the pose, so crouching gives a
     * height of 1.5.
     */
    public float method_17681() {
        return 0.6f;
    }

    public float method_17682() {
        return 1.8f;
    }

    public class_1293 method_6112(class_1291 effect) {
        return effects.get(effect);
    }

    public boolean method_6059(class_1291 effect) {
        return effects.containsKey(effect);
    }

    public boolean method_6016(class_1291 effect) {
        return effects.remove(effect) != null;
    }

    /** A stronger effect, or a longer one at the same amplifier, replaces the current one. */
    public boolean method_6092(class_1293 effect) {
        class_1293 current = effects.get(effect.effect);
        if (current != null && (effect.amplifier < current.amplifier
                || effect.amplifier == current.amplifier && effect.duration <= current.duration)) return false;
        effects.put(effect.effect, effect);
        return true;
    }

    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }
}
