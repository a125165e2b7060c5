package com.obnevik.deepin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * All state is static and keyed by player UUID in concurrent maps. Every per-player accessor
 * treats a null UUID as absent rather than throwing.
 */
public class BeaconCache {
    /** Per-player beacon amplifier and Haste requirement grant. */
    public record BeltGrant(int amplifier, int hasteRequirement) {}

    public static final Map<UUID, BeaconInfo> cachedPlayersBeacons = new ConcurrentHashMap<>();

    /** Grace-expiry tick per player. */
    private static final Map<UUID, Long> graceUntil = new ConcurrentHashMap<>();

    /** Last beacon-search tick per player. Enforces the search cooldown. */
    private static final Map<UUID, Long> lastSearch = new ConcurrentHashMap<>();

    /** Block the player is currently mining + the dimension it was recorded in. */
    public record MiningTarget(class_5321<class_1937> dimension, class_2248 block, long tick) {}
    /**
     * Used when no config is loaded. A mining target older than this many ticks is reported as
     * absent.
     */
    private static final long DEFAULT_MINING_TARGET_TTL_TICKS = 40;
    /**
     * Latest block the player recorded break intent on. Cleared on quit.
     */
    private static final Map<UUID, MiningTarget> miningTargets = new ConcurrentHashMap<>();

    /** Per-player beacon amplifier/Haste requirement currently granted. */
    private static final Map<UUID, BeltGrant> beltGrants = new ConcurrentHashMap<>();

    /** Records the amplifier/Haste requirement granted to a player. */
    public static void recordBeltGrant(UUID playerUuid, int amplifier, int hasteRequirement) {
        // A later grant replaces the earlier one. A null UUID is silently dropped.
        if (playerUuid != null) beltGrants.put(playerUuid, new BeltGrant(amplifier, hasteRequirement));
    }

    /** Clear the granted beacon amplifier/Haste requirement for a player. */
    public static void clearBeltGrant(UUID playerUuid) {
        if (playerUuid != null) beltGrants.remove(playerUuid);
    }

    /** The amplifier currently granted for {@code playerUuid}, or -1 when none. */
    public static int beltAmplifier(UUID playerUuid) {
        // -1 is the "no grant" answer, both for a null UUID and for a player without an entry.
        if (playerUuid == null) return -1;
        var grant = beltGrants.get(playerUuid);
        return grant == null ? -1 : grant.amplifier();
    }

    /** The Haste requirement currently granted for {@code playerUuid}, or {@code fallback}. */
    public static int beltHasteRequirement(UUID playerUuid, int fallback) {
        if (playerUuid == null) return fallback;
        var grant = beltGrants.get(playerUuid);
        return grant == null ? fallback : grant.hasteRequirement();
    }

    /** Monotonic server tick. Advanced once per global tick. */
    private static final AtomicLong TICK = new AtomicLong();
    /**
     * Defaults apply only while DeepInConfig.instance() is null. Otherwise the tuning values are
     * read on every call.
     */
    private static final long DEFAULT_SWEEP_INTERVAL_TICKS = 6000;
    private static final int DEFAULT_SEARCH_COOLDOWN_TICKS = 40;

    private BeaconCache() {}

    public static long currentTick() {
        return TICK.get();
    }

    /** Called on server stopping. Clears runtime state. */
    public static void onServerStopping() {
        // TICK is not reset here, so the clock keeps rising across a server restart within the
        // same JVM.
        cachedPlayersBeacons.clear();
        graceUntil.clear();
        lastSearch.clear();
        miningTargets.clear();
        beltGrants.clear();
        // The geometry cache is cleared too, so no snapshot outlives the server it was read from.
        BeaconGeometryCache.clear();
    }

    /**
     * Advance the tick clock and periodically sweep expired grace entries and the geometry
     * cache. {@link #cachedPlayersBeacons} is NOT swept; it is pruned only via the lifecycle
     * hooks (onPlayerQuit/onDimensionUnload/revalidate).
     */
    public static void onGlobalTick() {
        // Increment first, so the first global tick is 1. Every other method reads this value.
        long now = TICK.incrementAndGet();
        long sweepInterval = DEFAULT_SWEEP_INTERVAL_TICKS;
        var cfg = DeepInConfig.instance();
        if (cfg != null) {
            sweepInterval = cfg.tuning().cacheSweepIntervalTicks();
        }
        // The interval must be positive, since zero makes the modulo throw. With 6000, sweeps run
        // at ticks 6000, 12000 and so on.
        if (now % sweepInterval != 0) return;
        // Expired when now >= until, which matches isInGrace's strict "<". Both agree that grace
        // ends exactly at its expiry tick.
        graceUntil.entrySet().removeIf(e -> now >= e.getValue());
        BeaconGeometryCache.sweep(now);
    }

    // ---- grace / search-cooldown helpers (single mutation path) ----

    public static boolean isInGrace(UUID playerUuid) {
        if (playerUuid == null) return false;
        Long until = graceUntil.get(playerUuid);
        // Granted at tick 100 for 20 ticks, the player is in grace through tick 119 and out at
        // 120.
        return until != null && currentTick() < until;
    }

    public static void grantGrace(UUID playerUuid, long durationTicks) {
        if (playerUuid == null) return;
        // A duration of 0 or less gives no grace at all, because the expiry is already reached.
        graceUntil.put(playerUuid, currentTick() + durationTicks);
    }

    public static void clearGrace(UUID playerUuid) {
        if (playerUuid == null) return;
        graceUntil.remove(playerUuid);
    }

    /** Cooldown gate: true if the player may run a beacon search at {@code now}. */
    public static boolean searchAllowed(UUID playerUuid, long now) {
        // A null UUID is never allowed to search.
        if (playerUuid == null) return false;
        int cooldown = DEFAULT_SEARCH_COOLDOWN_TICKS;
        var cfg = DeepInConfig.instance();
        if (cfg != null) cooldown = cfg.tuning().searchCooldownTicks();
        Long last = lastSearch.get(playerUuid);
        // The first search is always allowed. If the last search was at tick 100 with a cooldown
        // of 40, the next is allowed from tick 140.
        return last == null || (now - last) >= cooldown;
    }

    public static void markSearch(UUID playerUuid, long now) {
        if (playerUuid != null) lastSearch.put(playerUuid, now);
    }

    /** Clears only the search cooldown. Does NOT touch grace/cached beacon. */
    public static void resetSearch(UUID playerUuid) {
        if (playerUuid != null) lastSearch.remove(playerUuid);
    }

    // ---- mining-target tracking ----

    public static void recordMiningTarget(UUID playerUuid, class_5321<class_1937> dimension, class_2248 block) {
        if (playerUuid == null || dimension == null || block == null) return;
        // Stamped with the current tick, replacing any earlier target for this player.
        miningTargets.put(playerUuid, new MiningTarget(dimension, block, currentTick()));
    }

    /** Returns the most recent recorded mining target, scoped to the player's current dimension and TTL. Null when no fresh, valid entry exists. */
    public static MiningTarget miningTarget(UUID playerUuid, class_5321<class_1937> currentDimension) {
        if (playerUuid == null) return null;
        MiningTarget t = miningTargets.get(playerUuid);
        if (t == null) return null;
        long ttl = DEFAULT_MINING_TARGET_TTL_TICKS;
        var cfg = DeepInConfig.instance();
        if (cfg != null) ttl = cfg.tuning().miningTargetTtlTicks();
        // A target from another dimension is reported as absent but stays in the map until
        // overwritten or cleared.
        if (!t.dimension().equals(currentDimension)) return null;
        // Recorded at tick 100 with a TTL of 40, the target is returned through tick 140 and is
        // null from 141.
        if (currentTick() - t.tick() > ttl) return null;
        return t;
    }

    // ---- lifecycle cleanup ----

    /** Called on player disconnect; removes every per-player cache entry. */
    public static void onPlayerQuit(class_3222 serverPlayer) {
        if (serverPlayer == null) return;
        clearPlayer(serverPlayer.method_5667());
    }

    /** Removes every per-player cache entry (beacon, grace, search, mining, belt grant). */
    public static void clearPlayer(UUID playerUuid) {
        if (playerUuid == null) return;
        cachedPlayersBeacons.remove(playerUuid);
        graceUntil.remove(playerUuid);
        lastSearch.remove(playerUuid);
        miningTargets.remove(playerUuid);
        beltGrants.remove(playerUuid);
    }

    /** Called on dimension unload; evicts only the cached beacons scoped to that dimension. */
    public static void onDimensionUnload(class_5321<class_1937> dimension) {
        if (dimension == null) return;
        // Only entries whose beacon is in the unloaded dimension go. Grace, cooldown and mining
        // state are kept.
        cachedPlayersBeacons.entrySet().removeIf(e -> e.getValue().dimension().equals(dimension));
    }

    /**
     * Called on player login. Resets grace/search, then re-validates the cached beacon
     * for the player's current dimension. A leftover cached beacon from another dimension
     * is dropped.
     */
    public static void onPlayerJoin(class_3222 serverPlayer) {
        if (serverPlayer == null) return;
        UUID playerUuid = serverPlayer.method_5667();
        // Reset grace and search cooldown.
        clearGrace(playerUuid);
        resetSearch(playerUuid);
        class_1937 level = serverPlayer.method_37908();
        if (!(level instanceof class_3218 serverLevel)) return;
        BeaconInfo cachedBeacon = cachedPlayersBeacons.get(playerUuid);
        if (cachedBeacon == null) return;
        // A beacon from another dimension is dropped without any geometry check.
        if (!cachedBeacon.dimension().equals(serverLevel.method_27983())) {
            cachedPlayersBeacons.remove(playerUuid);
            return;
        }
        // Default 2 means a full pyramid with Haste in the secondary slot (see
        // Snapshot.qualifies).
        int requiredLevel = 2;
        var cfg = DeepInConfig.instance();
        if (cfg != null) {
            requiredLevel = cfg.hasteRequirement();
        }
        // Failing either check evicts the entry. The Haste check goes through the snapshot cache,
        // so it may use a value up to the geometry TTL old. If the dispatcher has not published
        // yet, the snapshot is null and the entry is evicted.
        if (!BeaconGeometryCache.providesRequiredHaste(serverLevel, cachedBeacon.pos(), requiredLevel)
                || !Validations.isPlayerOnBeaconArea(serverPlayer, cachedBeacon.pos(), cachedBeacon.power())) {
            cachedPlayersBeacons.remove(playerUuid);
        }
    }

    /** Re-validates every online player's cached beacon. */
    public static void revalidateOnlinePlayers(MinecraftServer server) {
        if (server == null) return;
        for (class_3218 level : server.method_3738()) {
            for (class_3222 sp : level.method_18456()) {
                // Reuses the join path, so revalidation also clears grace and the search cooldown
                // for every online player.
                onPlayerJoin(sp);
            }
        }
    }
}
