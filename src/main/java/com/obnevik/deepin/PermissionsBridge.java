/*
 * Maps each plugin action to a permission node named prefix.suffix and resolves it through
 * LuckPermsBridge, with a fallback used when the player is null. Use defaults to allowed. Bypass
 * nodes default to denied and also pass the parent bypass node. Reload and preset default to the
 * game-master check.
 */
package com.obnevik.deepin;

import net.minecraft.class_2168;
import net.minecraft.class_3222;

public final class PermissionsBridge {
    private static final String DEFAULT_NODE_PREFIX = "deepin";

    private PermissionsBridge() {}

    public static boolean useAllowed(class_3222 player) {
        // A null player is allowed.
        return check(player, node("use"), true);
    }

    public static boolean bypassTool(class_3222 player) {
        return bypass(player, node("bypass.tool"));
    }

    public static boolean bypassEnchants(class_3222 player) {
        return bypass(player, node("bypass.enchants"));
    }

    public static boolean bypassBeacon(class_3222 player) {
        return bypass(player, node("bypass.beacon"));
    }

    public static boolean reloadAllowed(class_2168 source) {
        // A null source or a source that is not a player is allowed; only a player source goes
        // through the node check.
        if (source == null) return true;
        class_3222 player = VersionBridge.commandSourcePlayer(source);
        if (player != null) return reloadAllowed(player);
        return true;
    }

    public static boolean reloadAllowed(class_3222 player) {
        return check(player, node("reload"), isGameMaster(player));
    }

    public static boolean presetAllowed(class_2168 source) {
        if (source == null) return true;
        class_3222 player = VersionBridge.commandSourcePlayer(source);
        if (player != null) return presetAllowed(player);
        return true;
    }

    public static boolean presetAllowed(class_3222 player) {
        return check(player, node("preset"), isGameMaster(player));
    }

    /**
     * The prefix is re-read from config on each call and falls back to "deepin" when the
     * configured one is null or empty. For example, "bypass.tool" becomes "deepin.bypass.tool".
     */
    private static String node(String suffix) {
        String prefix = DEFAULT_NODE_PREFIX;
        DeepInConfig cfg = DeepInConfig.instance();
        if (cfg != null) {
            String configured = cfg.tuning().permissionNodePrefix();
            if (configured != null && !configured.isEmpty()) prefix = configured;
        }
        return prefix + "." + suffix;
    }

    private static boolean check(class_3222 player, String node, boolean fallback) {
        if (player == null) return fallback;
        return LuckPermsBridge.check(player, node, fallback);
    }

    private static boolean bypass(class_3222 player, String childNode) {
        if (player == null) return false;
        // The parent node, for example "deepin.bypass", is passed together with the child node.
        return LuckPermsBridge.bypass(player, childNode, node("bypass"));
    }

    private static boolean isGameMaster(class_3222 player) {
        return VersionBridge.isGameMaster(player);
    }

    public static void refreshApi() {
        LuckPermsBridge.refreshApi();
    }
}
