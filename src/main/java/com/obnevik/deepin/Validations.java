/*
 * Provides geometric and status checks used when deciding on belt haste. These cover whether a
 * beacon's beam is unobstructed, whether a block position or a player's box lies in a beacon's
 * area, and whether the player already has haste at a required level. The area range grows with
 * beacon level up to a cap, and both area checks use the same range.
 */
package com.obnevik.deepin;

import net.minecraft.class_1293;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class Validations {

    public static int computeBeaconLevel(class_2487 nbt) {
        return VersionBridge.beaconLevel(nbt);
    }

    public static boolean hasBeamAccess(class_3218 level, class_2338 beaconPos) {
        // The scan starts just above the beacon and stops at this height. A beacon at or above it
        // passes with no blocks checked.
        int worldHeight = level.method_31605() - 1;
        for (int y = beaconPos.method_10264() + 1; y <= worldHeight; y++) {
            class_2338 checkPos = new class_2338(beaconPos.method_10263(), y, beaconPos.method_10260());
            class_2680 state = level.method_8320(checkPos);
            // A light-blocking block fails the beam unless it is class_2246.field_9987.
            if (VersionBridge.blocksBeaconLight(level, checkPos, state) && state.method_26204() != class_2246.field_9987) return false;
        }
        return true;
    }

    static boolean effectIs(class_2487 nbt, String tagKey, String expectedId) {
        // A missing key, or a null string for it, never matches.
        if (!nbt.method_10545(tagKey)) return false;
        String value = VersionBridge.tagString(nbt, tagKey);
        return value != null && expectedId.equals(value);
    }

    public static boolean isPlayerOnBeaconArea(class_3222 player, class_2338 beaconPos, int beaconLevel) {
        if (player == null || beaconPos == null) return false;
        // The cheap block-position check runs first. The box overlap below catches a player whose
        // body straddles the area edge.
        if (isPosOnBeaconArea(player.method_24515(), beaconPos, beaconLevel)) return true;
        float width = player.method_17681();
        float height = player.method_17682();
        double playerMinX = player.method_23317() - width / 2.0;
        double playerMaxX = player.method_23317() + width / 2.0;
        double playerMinY = player.method_23318();
        double playerMaxY = player.method_23318() + height;
        double playerMinZ = player.method_23321() - width / 2.0;
        double playerMaxZ = player.method_23321() + width / 2.0;
        double range = getBeaconRange(beaconLevel);
        double beaconMinX = beaconPos.method_10263() - range;
        // The +1.0 extends the box to the far face of the beacon block. With a range of 20 at x
        // 100, the box runs from 80 to 121.
        double beaconMaxX = beaconPos.method_10263() + range + 1.0;
        double beaconMinZ = beaconPos.method_10260() - range;
        double beaconMaxZ = beaconPos.method_10260() + range + 1.0;
        // Overlap is strict, so a player whose box merely touches a face is outside.
        boolean horizontalIntersection = !(playerMaxX <= beaconMinX) && !(playerMinX >= beaconMaxX) && !(playerMaxZ <= beaconMinZ) && !(playerMinZ >= beaconMaxZ);
        if (!horizontalIntersection) return false;
        // The area has no upper bound: standing at or above the beacon's y passes. Below it, the
        // box must reach above beaconY minus range.
        if (playerMinY >= beaconPos.method_10264()) return true;
        double beaconMinY = beaconPos.method_10264() - range;
        return playerMaxY > beaconMinY;
    }

    public static boolean isPosOnBeaconArea(class_2338 pos, class_2338 beaconPos, int beaconLevel) {
        if (pos == null || beaconPos == null) return false;
        int range = getBeaconRange(beaconLevel);
        int dx = Math.abs(pos.method_10263() - beaconPos.method_10263());
        int dz = Math.abs(pos.method_10260() - beaconPos.method_10260());
        if (dx > range || dz > range) return false;
        int dy = pos.method_10264() - beaconPos.method_10264();
        // As in the player check, any height at or above the beacon passes. Below it, the limit is
        // the range: with the beacon at y 64 and range 20, y 44 is inside and y 43 is outside.
        if (dy >= 0) return true;
        return Math.abs(dy) <= range;
    }

    public static int getBeaconRange(int beaconLevel) {
        // Level 0 gives 10, level 2 gives 30, and level 4 or higher is capped at 50.
        return Math.min(beaconLevel * 10 + 10, 50);
    }

    /**
     * Returns true if the player carries vanilla Haste at least at {@code requiredLevel}.
     * Requirement is a Haste level (1 = Haste I, i.e. amplifier 0); a requirement of 0 or
     * less always passes, and a missing, expired or weaker effect does not.
     */
    public static boolean playerHasHaste(class_3222 player, int requiredLevel) {
        if (requiredLevel <= 0) return true;
        if (!VersionBridge.hasHasteEffect(player)) return false;
        class_1293 effect = VersionBridge.hasteEffect(player);
        if (effect == null) return false;
        if (effect.method_5578() < requiredLevel - 1) return false;
        // A duration of -1 is the game's infinite effect, which never expires.
        return effect.method_5584() > 0 || effect.method_5584() == -1;
    }
}
