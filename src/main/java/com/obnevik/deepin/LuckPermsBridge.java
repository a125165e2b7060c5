/*
 * Resolves permission nodes through LuckPerms when its API can be obtained, otherwise falling
 * back. The handle is resolved once, lazily, and cached in two volatile fields; refreshApi resets
 * both so the next check resolves it again.
 */
package com.obnevik.deepin;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_3222;

final class LuckPermsBridge {
    private static volatile boolean apiResolved;
    private static volatile LuckPerms apiInstance;

    private LuckPermsBridge() {}

    /**
     * An explicit TRUE or FALSE wins. UNDEFINED, a user who is not loaded, a null player or a
     * missing API all return fallback.
     */
    static boolean check(class_3222 player, String node, boolean fallback) {
        if (player == null) return fallback;
        LuckPerms api = api();
        if (api == null) return fallback;
        Tristate result = tristate(api, player, node);
        if (result == Tristate.TRUE) return true;
        if (result == Tristate.FALSE) return false;
        return fallback;
    }

    /**
     * An explicit child value decides. Only an undefined child defers to the parent, and then only
     * a parent TRUE grants. No API means false.
     */
    static boolean bypass(class_3222 player, String childNode, String parentNode) {
        if (player == null) return false;
        LuckPerms api = api();
        if (api == null) return false;
        Tristate child = tristate(api, player, childNode);
        if (child == Tristate.TRUE) return true;
        if (child == Tristate.FALSE) return false;
        return tristate(api, player, parentNode) == Tristate.TRUE;
    }

    private static Tristate tristate(LuckPerms api, class_3222 player, String node) {
        User user = api.getUserManager().getUser(player.method_5667());
        if (user == null) return Tristate.UNDEFINED;
        return user.getCachedData().getPermissionData().checkPermission(node);
    }

    private static LuckPerms api() {
        if (apiResolved) {
            return apiInstance;
        }
        return resolveApi();
    }

    /**
     * Double-checked under the class lock, which refreshApi shares. A failed lookup is cached as
     * null until refreshApi, and apiResolved is written last, so a reader that sees true also sees
     * the instance.
     */
    private static synchronized LuckPerms resolveApi() {
        if (apiResolved) {
            return apiInstance;
        }
        try {
            apiInstance = LuckPermsProvider.get();
        } catch (Throwable ignored) {
            apiInstance = null;
        }
        apiResolved = true;
        return apiInstance;
    }

    static void refreshApi() {
        synchronized (LuckPermsBridge.class) {
            apiInstance = null;
            apiResolved = false;
        }
    }
}
