package com.obnevik.deepin;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Pluggable beacon discovery. Callers use {@link #findCovering} instead of the scanner directly;
 * the default strategy is the bounded {@link BeaconScanner}.
 */
public final class BeaconDiscovery {
    private BeaconDiscovery() {}

    /** Returns beacons covering {@code center} within {@code radius} blocks. */
    @FunctionalInterface
    public interface Strategy {
        List<BeaconInfo> findCovering(class_3218 level, class_2338 center, int radius);
    }

    /**
     * Volatile so a strategy installed on one thread is seen by callers on others. It starts as
     * the chunk scanner.
     */
    private static volatile Strategy strategy = BeaconScanner::findBeaconsNear;

    /** Installs a strategy; null is ignored. */
    public static void setStrategy(Strategy newStrategy) {
        // Ignoring null keeps the strategy non-null, so findCovering never needs a null check.
        if (newStrategy != null) strategy = newStrategy;
    }

    /** Resolves beacons covering a position via the active strategy. */
    public static List<BeaconInfo> findCovering(class_3218 level, class_2338 center, int radius) {
        return strategy.findCovering(level, center, radius);
    }
}
