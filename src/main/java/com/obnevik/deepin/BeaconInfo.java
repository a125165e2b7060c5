package com.obnevik.deepin;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_5321;

/**
 * Identifies a beacon by dimension + position, together with its pyramid power.
 */
public record BeaconInfo(class_5321<class_1937> dimension, class_2338 pos, int power) {

    /**
     * The position is normalized with method_10062, so equality and the dimension-based eviction
     * compare consistently.
     */
    public BeaconInfo {
        pos = pos.method_10062();
    }
}
