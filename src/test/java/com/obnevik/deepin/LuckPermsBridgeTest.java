/*
 * Unit checks of LuckPermsBridge.check and bypass against a mocked LuckPerms whose user answers
 * each node from a map, and UNDEFINED for any node not in it. nodes registers the mock through
 * Host.luckPerms, and tearDown unregisters it after every test, so the no-API test and other
 * classes see none.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.util.Map;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** LuckPerms decisions, with a mocked LuckPerms registered the way the plug-in registers itself. */
class LuckPermsBridgeTest {
    /**
     * Reading Host.OVERWORLD loads Host first, so its static start has already run.
     */
    private final class_3222 player = new class_3222(Host.OVERWORLD, UUID.randomUUID(), 0);

    @AfterEach
    void tearDown() throws Exception {
        Host.luckPerms(null);
    }

    private void nodes(Map<String, Tristate> nodes) throws Exception {
        LuckPerms api = mock(LuckPerms.class);
        UserManager users = mock(UserManager.class);
        // UserManager is a plain mock, so getUser for any other id returns Mockito's default null,
        // which is the unknown-user case.
        User user = mock(User.class, RETURNS_DEEP_STUBS);
        when(api.getUserManager()).thenReturn(users);
        when(users.getUser(player.method_5667())).thenReturn(user);
        when(user.getCachedData().getPermissionData().checkPermission(anyString()))
                .thenAnswer(call -> nodes.getOrDefault(call.getArgument(0), Tristate.UNDEFINED));
        Host.luckPerms(api);
    }

    @Test
    void explicitValuesDecideAndUndefinedOrAnUnknownUserFallsBack() throws Exception {
        nodes(Map.of("on", Tristate.TRUE, "off", Tristate.FALSE));
        assertTrue(LuckPermsBridge.check(player, "on", false));
        assertFalse(LuckPermsBridge.check(player, "off", true));
        assertTrue(LuckPermsBridge.check(player, "unset", true));
        assertFalse(LuckPermsBridge.check(player, "unset", false));
        // A fresh player is unknown to the user manager, so even "off" falls back to true.
        assertTrue(LuckPermsBridge.check(new class_3222(Host.OVERWORLD, UUID.randomUUID(), 0), "off", true));
    }

    @Test
    void childNodeWinsOverItsParentForABypass() throws Exception {
        nodes(Map.of("child.on", Tristate.TRUE, "child.off", Tristate.FALSE, "parent", Tristate.TRUE));
        // A FALSE child beats a TRUE parent, and a TRUE child wins when the parent is unset. An
        // unset child defers to the parent, and with both unset there is no bypass.
        assertFalse(LuckPermsBridge.bypass(player, "child.off", "parent"));
        assertTrue(LuckPermsBridge.bypass(player, "child.on", "parent.unset"));
        assertTrue(LuckPermsBridge.bypass(player, "child.unset", "parent"));
        assertFalse(LuckPermsBridge.bypass(player, "child.unset", "parent.unset"));
    }

    @Test
    void withoutTheApiChecksFallBackAndNothingIsBypassed() {
        // With nothing registered, check returns its fallback and bypass is always false.
        assertTrue(LuckPermsBridge.check(player, "on", true));
        assertFalse(LuckPermsBridge.check(player, "on", false));
        assertFalse(LuckPermsBridge.bypass(player, "child.on", "parent"));
    }
}
