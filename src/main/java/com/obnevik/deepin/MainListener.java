/*
 * Decides on each tick, for each player, whether to grant or remove beacon-based "belt" haste.
 * onPlayerTick applies its gates in a fixed order: permission, held tool, efficiency level, mining
 * target and beacon conditions. The first failing gate calls dropBeltIfAny and returns. Passing
 * all of them calls updatePlayerHaste. Per-player state lives in BeaconCache, keyed by player
 * UUID: the cached beacon, the grace window, the recorded belt grant and the search rate limit.
 * The grant and removal paths here both read and write that state.
 */
package com.obnevik.deepin;

import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class MainListener {

    private MainListener() {}

    /**
     * A null level is ignored; otherwise onPlayerTick runs once for each player the level returns.
     */
    public static void onLevelTickEnd(class_3218 level) {
        if (level == null) return;
        for (class_3222 sp : level.method_18456()) onPlayerTick(sp);
    }

    public static void onPlayerJoined(class_3222 player) {
        // The join is registered with BeaconCache before the first evaluation, so that evaluation
        // sees the player's fresh cache state.
        BeaconCache.onPlayerJoin(player);
        onPlayerTick(player);
    }

    public static void onPlayerTick(class_3222 player) {
        // The pattern binding supplies the class_3218 level that the later checks need; a player
        // in any other world type is skipped.
        if (player == null || !(player.method_37908() instanceof class_3218 level)) return;
        DeepInConfig cfg = DeepInConfig.instance();
        // Without a loaded config nothing is done, not even removal of existing belt haste.
        if (cfg == null) return;

        // ── 1. Permission gate ──────────────────────────────────────────────────
        if (!PermissionsBridge.useAllowed(player)) {
            // A null tool makes hasBeltHaste and removePlayerHaste fall back to the amplifier and
            // requirement recorded in BeaconCache at grant time.
            dropBeltIfAny(player, null, cfg);
            return;
        }

        // ── 2. Tool check ───────────────────────────────────────────────────────
        class_1799 held = player.method_6047();
        DeepInConfig.ToolConfig tool = cfg.toolForItem(held.method_7909());
        if (tool == null) {
            if (!PermissionsBridge.bypassTool(player)) { dropBeltIfAny(player, null, cfg); return; }
            // A player with bypass but no matching item is evaluated against the first tool
            // config; with no tool configs at all, the belt is dropped.
            tool = cfg.firstToolConfig();
            if (tool == null) { dropBeltIfAny(player, null, cfg); return; }
        }

        // ── 3. Enchant check ────────────────────────────────────────────────────
        if (!PermissionsBridge.bypassEnchants(player)) {
            // For example, a requirement of 5 with an efficiency level of 4 drops the belt.
            if (getEfficiencyLevel(level, held) < tool.efficiencyRequirement()) {
                dropBeltIfAny(player, tool, cfg);
                return;
            }
        }

        // ── 4. Mining target check ──────────────────────────────────────────────
        BeaconCache.MiningTarget target =
                BeaconCache.miningTarget(player.method_5667(), level.method_27983());
        // The target must exist and its block must be listed in the tool's blocks.
        if (target == null || !tool.blocks().contains(target.block())) {
            DeepIn.LOGGER.info("DLG tick: no configured mining target (null={})", target == null);
            dropBeltIfAny(player, tool, cfg);
            return;
        }

        // ── 5. Belt conditions ──────────────────────────────────────────────────
        if (beltConditionsMet(level, player, tool, cfg)) {
            DeepIn.LOGGER.info("DLG tick: belt conditions MET, applying");
            updatePlayerHaste(player, tool, cfg);
        } else {
            DeepIn.LOGGER.info("DLG tick: belt conditions NOT met");
            dropBeltIfAny(player, tool, cfg);
        }
    }

    /**
     * Removal happens only when the current haste matches the belt amplifier, so haste with a
     * different amplifier is left in place.
     */
    private static void dropBeltIfAny(class_3222 player, DeepInConfig.ToolConfig tool, DeepInConfig cfg) {
        if (hasBeltHaste(player, tool)) removePlayerHaste(player, tool, cfg);
    }

    private static boolean beltConditionsMet(class_3218 level, class_3222 player, DeepInConfig.ToolConfig tool, DeepInConfig cfg) {
        // Beacon bypass skips both the geometry and the area check.
        if (PermissionsBridge.bypassBeacon(player)) return true;
        BeaconInfo cached = BeaconCache.cachedPlayersBeacons.get(player.method_5667());
        // A cached beacon in another dimension is treated as absent and triggers discovery.
        if (cached == null || !cached.dimension().equals(level.method_27983())) {
            cached = discoverBeacon(level, player, tool, cfg);
            DeepIn.LOGGER.info("DLG belt: cached=null-or-other-dim, discover -> {}", cached);
            if (cached == null) return false;
        } else {
            DeepIn.LOGGER.info("DLG belt: cached beacon {} power {}", cached.pos(), cached.power());
        }
        boolean geom = BeaconGeometryCache.providesRequiredHaste(level, cached.pos(), tool.hasteRequirement());
        boolean area = Validations.isPlayerOnBeaconArea(player, cached.pos(), cached.power());
        DeepIn.LOGGER.info("DLG belt: geom={} area={} power={}", geom, area, cached.power());
        return geom && area;
    }

    private static BeaconInfo discoverBeacon(class_3218 level, class_3222 player, DeepInConfig.ToolConfig tool, DeepInConfig cfg) {
        // Only scan while we have something to apply (in grace or already has qualifying haste).
        // Failed searches are recorded so scans are rate-limited per player.
        if (!BeaconCache.isInGrace(player.method_5667())) {
            if (!Validations.playerHasHaste(player, tool.hasteRequirement())) return null;
        }
        long now = BeaconCache.currentTick();
        // Returns null without scanning while BeaconCache rate-limits this player's searches.
        if (!BeaconCache.searchAllowed(player.method_5667(), now)) return null;

        var found = BeaconDiscovery.findCovering(level, player.method_24515(), cfg.tuning().beaconScanRange());
        // The first candidate in findCovering's order that passes both checks is cached and used.
        for (BeaconInfo c : found) {
            if (BeaconGeometryCache.providesRequiredHaste(level, c.pos(), tool.hasteRequirement())
                && Validations.isPlayerOnBeaconArea(player, c.pos(), c.power())) {
                BeaconCache.cachedPlayersBeacons.put(player.method_5667(), c);
                return c;
            }
        }
        // Only failed searches are marked, so a successful discovery does not delay the next scan.
        BeaconCache.markSearch(player.method_5667(), now);
        return null;
    }

    private static int getEfficiencyLevel(class_3218 level, class_1799 stack) {
        return VersionBridge.efficiencyLevel(level, stack);
    }

    private static boolean hasBeltHaste(class_3222 player, DeepInConfig.ToolConfig tool) {
        class_1293 haste = VersionBridge.hasteEffect(player);
        // A missing effect, or a duration of zero or less, never counts as belt haste; this
        // includes the -1 infinite duration.
        if (haste == null || haste.method_5584() <= 0) return false;
        int wantedAmp = tool != null ? tool.hasteAmplifier()
            : BeaconCache.beltAmplifier(player.method_5667());
        // A negative recorded amplifier never matches.
        return wantedAmp >= 0 && haste.method_5578() == wantedAmp;
    }

    private static void updatePlayerHaste(class_3222 player, DeepInConfig.ToolConfig tool, DeepInConfig cfg) {
        BeaconCache.clearGrace(player.method_5667());
        class_1293 current = VersionBridge.hasteEffect(player);
        // Reapplication is skipped while the amplifier matches and enough time remains. With
        // renewSkipTicks 100, a remaining 150 skips and a remaining 80 reapplies.
        if (current != null
            && current.method_5578() == tool.hasteAmplifier()
            && current.method_5584() > cfg.tuning().renewSkipTicks()) return;
        // Grant belt-level haste from the beacon.
        player.method_6092(VersionBridge.newHasteEffect(tool.hasteDuration(), tool.hasteAmplifier(), false, true, false));
        // The grant is recorded so that a later removal with a null tool still knows the amplifier
        // and requirement.
        BeaconCache.recordBeltGrant(player.method_5667(), tool.hasteAmplifier(), tool.hasteRequirement());
    }

    private static void removePlayerHaste(class_3222 player, DeepInConfig.ToolConfig tool, DeepInConfig cfg) {
        int requiredLevel = tool != null
            ? tool.hasteRequirement()
            : BeaconCache.beltHasteRequirement(player.method_5667(), cfg.hasteRequirement());
        // Both values are computed before stripping. Removal erases the haste that playerHasHaste
        // inspects and the cached beacon that graceAmplifier reads.
        boolean hadEnoughNatural = Validations.playerHasHaste(player, requiredLevel);
        int graceAmp = graceAmplifier(player);
        // Strip the belt-granted effect.
        VersionBridge.removeHasteEffect(player);
        BeaconCache.cachedPlayersBeacons.remove(player.method_5667());
        BeaconCache.clearBeltGrant(player.method_5667());
        if (hadEnoughNatural) {
            int grace = cfg.tuning().graceDurationTicks();
            // Grace is registered in BeaconCache, which lets discoverBeacon scan during grace even
            // without qualifying haste.
            BeaconCache.grantGrace(player.method_5667(), grace);
            // Grace effect shows only the icon, without particles.
            player.method_6092(VersionBridge.newHasteEffect(grace, graceAmp, false, false, true));
        }
    }

    private static int graceAmplifier(class_3222 player) {
        BeaconInfo info = BeaconCache.cachedPlayersBeacons.get(player.method_5667());
        // Returns 0 unless a cached beacon exists in the player's current dimension.
        if (info == null || !info.dimension().equals(player.method_37908().method_27983())) return 0;
        if (!(player.method_37908() instanceof class_3218 level)) return 0;
        BeaconGeometryCache.Snapshot snap = BeaconGeometryCache.snapshot(level, info.pos());
        if (snap == null || !snap.isValid()) return 0;
        if (!snap.primaryIsHaste() && !snap.secondaryIsHaste()) return 0;
        // Returns 1 only with power of at least 4 and haste in both slots. Power 4 with both slots
        // gives 1; power 3 with both gives 0.
        return (snap.power() >= 4 && snap.primaryIsHaste() && snap.secondaryIsHaste()) ? 1 : 0;
    }
}
