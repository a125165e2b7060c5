// Stand-in for Minecraft's MobEffectInstance (host, not the real game): an effect, its ticks left
// and its amplifier.
package net.minecraft;

public class class_1293 {
    final class_1291 effect;
    int duration;
    final int amplifier;

    /**
     * The ambient, visible and showIcon flags are dropped here; Minecraft's MobEffectInstance
     * keeps them.
     */
    public class_1293(class_1291 effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    /** Counts one tick down; true once it has run out. */
    boolean tick() {
        return --duration <= 0;
    }
}
