/*
 * Wraps the game calls the plugin needs in one place: enchantment lookup, light blocking, block
 * entities, registry lookups by string id, beacon data reads, chunk access, permission level and
 * haste effect handling. parseLocation validates string ids before itemById and blockById look
 * them up, so malformed ids become null rather than failing.
 */
package com.obnevik.deepin;

import java.util.regex.Pattern;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2580;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2806;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class VersionBridge {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9/._-]+");

    private VersionBridge() {}

    public static int efficiencyLevel(class_3218 level, class_1799 stack) {
        return class_1890.method_8225(class_1893.field_9131, stack);
    }

    public static boolean blocksBeaconLight(class_3218 level, class_2338 pos, class_2680 state) {
        // Returns true when the state's value at that position reaches 15. hasBeamAccess treats
        // such blocks as obstructing.
        return state.method_26193(level, pos) >= 15;
    }

    public static class_2586 beaconBlockEntity(class_3218 level, class_2338 pos) {
        return level.method_8321(pos);
    }

    private static class_2960 parseLocation(String id) {
        // A null or empty id yields null.
        if (id == null || id.isEmpty()) return null;
        int separator = id.indexOf(':');
        String namespace;
        String path;
        if (separator < 0) {
            namespace = "minecraft";
            path = id;
        } else {
            // A second colon, as in "a:b:c", yields null.
            if (id.indexOf(':', separator + 1) >= 0) return null;
            namespace = id.substring(0, separator);
            path = id.substring(separator + 1);
        }
        // Both parts must be non-empty and lowercase. "deepin:Stone" and ":stone" yield null, and
        // only the path may contain '/'.
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()) return null;
        return new class_2960(namespace, path);
    }

    public static class_1792 itemById(String id) {
        class_2960 loc = parseLocation(id);
        if (loc == null) return null;
        // The registry lookup returns an Optional; an unknown id becomes null.
        return class_7923.field_41178.method_17966(loc).orElse(null);
    }

    public static class_2248 blockById(String id) {
        class_2960 loc = parseLocation(id);
        if (loc == null) return null;
        return class_7923.field_41175.method_17966(loc).orElse(null);
    }

    public static class_2487 saveBeaconNbt(class_2580 beacon, class_3218 level) {
        return beacon.method_38242();
    }

    public static int beaconLevel(class_2487 nbt) {
        // A missing "Levels" key gives 0, and a negative stored value is clamped to 0.
        return nbt.method_10545("Levels") ? Math.max(0, nbt.method_10550("Levels")) : 0;
    }

    public static String tagString(class_2487 nbt, String key) {
        return nbt.method_10558(key);
    }

    public static class_2791 getFullChunk(class_3218 level, int chunkX, int chunkZ) {
        return level.method_8402(chunkX, chunkZ, class_2806.field_12803, false);
    }

    public static boolean isGameMaster(class_3222 player) {
        // PermissionsBridge uses this result as the fallback for the reload and preset nodes.
        return player.method_5687(2);
    }

    public static class_3222 commandSourcePlayer(class_2168 source) {
        return source.method_44023();
    }

    public static class_1293 hasteEffect(class_3222 player) {
        return player.method_6112(class_1294.field_5917);
    }

    public static boolean hasHasteEffect(class_3222 player) {
        return player.method_6059(class_1294.field_5917);
    }

    public static void removeHasteEffect(class_3222 player) {
        player.method_6016(class_1294.field_5917);
    }

    public static class_1293 newHasteEffect(int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        // The flags go to the constructor in the order ambient, particles, icon. The belt effect
        // passes particles only, and the grace effect passes icon only.
        return new class_1293(class_1294.field_5917, duration, amplifier, ambient, particles, icon);
    }

    public static class_5321<class_1937> dimensionKey(String namespace, String path) {
        // Unlike parseLocation, the namespace and path are used directly without pattern checks.
        return class_5321.method_29179(class_7924.field_41223, new class_2960(namespace, path));
    }
}
