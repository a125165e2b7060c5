package com.obnevik.deepin;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2580;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Caches, per dimension and position, a beacon's power and whether Haste sits in each slot.
 * Entries go stale after the TTL and are removed by sweep after the eviction window.
 */
public final class BeaconGeometryCache {
    private static final long DEFAULT_TTL_TICKS = 4;
    private static final long DEFAULT_EVICT_AFTER_TICKS = 400;
    private static final String HASTE_ID = "minecraft:haste";

    public record Snapshot(int power, boolean primaryIsHaste, boolean secondaryIsHaste,
                           long computedAtTick) {
        /**
         * Invalid results are cached with a timestamp too, so a non-beacon position is not re-read
         * until the TTL passes.
         */
        static Snapshot invalid(long now) { return new Snapshot(0, false, false, now); }
        public boolean isValid() { return power > 0; }
        /**
         * True when this beacon qualifies for the required level:
         * level >= 2 needs a full pyramid (4) with Haste in the secondary slot; otherwise Haste
         * is needed in the primary slot. Single-sourced here so every beacon gate agrees.
         */
        public boolean qualifies(int requiredLevel) {
            // Power 3 with Haste in the secondary slot fails level 2. Level 1 looks only at the
            // primary slot, whatever the power.
            return requiredLevel >= 2 ? power >= 4 && secondaryIsHaste : primaryIsHaste;
        }
    }

    public interface RecomputeDispatcher {
        void requestValid(class_3218 level, class_2338 pos);
    }

    private record Key(class_5321<class_1937> dimension, class_2338 pos) {}

    private static final ConcurrentMap<Key, Snapshot> CACHE = new ConcurrentHashMap<>();
    /**
     * Volatile for cross-thread visibility. The default recomputes synchronously on the caller's
     * thread.
     */
    private static volatile RecomputeDispatcher dispatcher = BeaconGeometryCache::recomputeInline;

    private BeaconGeometryCache() {}

    /** Replaces the recompute strategy without changing call sites; null is ignored. */
    public static void setDispatcher(RecomputeDispatcher newDispatcher) {
        if (newDispatcher != null) dispatcher = newDispatcher;
    }

    /**
     * True when the beacon at {@code pos} satisfies {@code requiredLevel}
     * (see {@link Snapshot#qualifies}; 0 or less always passes, 1 needs Haste in the primary slot,
     * 2 needs the full pyramid with Haste in the secondary slot).
     */
    static boolean providesRequiredHaste(class_3218 level, class_2338 pos, int requiredLevel) {
        if (requiredLevel <= 0) return true;
        Snapshot s = snapshot(level, pos);
        return s != null && s.qualifies(requiredLevel);
    }

    public static Snapshot snapshot(class_3218 level, class_2338 pos) {
        long now = BeaconCache.currentTick();
        // Keys are always built with method_10062, as in validateAndCache, invalidate and
        // recomputeInline, so lookups and stores agree.
        Key key = new Key(level.method_27983(), pos.method_10062());
        Snapshot cached = CACHE.get(key);
        // Missing or stale: ask the dispatcher to refresh, then answer from the current cached value.
        if (cached == null || now - cached.computedAtTick() > ttlTicks()) {
            dispatcher.requestValid(level, pos);
            // With a deferred dispatcher this still returns the old value, or null for an unknown
            // position, until the dispatcher publishes.
            cached = CACHE.get(key); // a synchronous dispatcher may have published already
        }
        return cached;
    }

    /** Recomputes the snapshot for {@code pos} and stores it. */
    public static Snapshot validateAndCache(class_3218 level, class_2338 pos) {
        // Recomputes regardless of the TTL and overwrites any cached value.
        Snapshot next = recompute(level, pos, BeaconCache.currentTick());
        CACHE.put(new Key(level.method_27983(), pos.method_10062()), next);
        return next;
    }

    public static void invalidate(class_5321<class_1937> dimension, class_2338 pos) {
        CACHE.remove(new Key(dimension, pos.method_10062()));
    }

    /** Bounded by time only; evicts entries older than the eviction window. */
    static void sweep(long now) {
        // With an eviction window of 400, an entry computed at tick 1000 survives a sweep at 1400
        // and is removed at a later one.
        CACHE.entrySet().removeIf(entry -> now - entry.getValue().computedAtTick() > evictTicks());
    }

    static void clear() {
        CACHE.clear();
    }

    private static long ttlTicks() {
        DeepInConfig cfg = DeepInConfig.instance();
        return cfg == null ? DEFAULT_TTL_TICKS : cfg.tuning().geometryCacheTtlTicks();
    }
    private static long evictTicks() {
        DeepInConfig cfg = DeepInConfig.instance();
        return cfg == null ? DEFAULT_EVICT_AFTER_TICKS : cfg.tuning().geometryCacheEvictTicks();
    }

    private static void recomputeInline(class_3218 level, class_2338 pos) {
        long now = BeaconCache.currentTick();
        long ttl = ttlTicks();
        Key key = new Key(level.method_27983(), pos.method_10062());
        // compute runs atomically per key and re-checks freshness inside, so concurrent callers
        // reuse a fresh entry instead of reading the NBT again.
        CACHE.compute(key, (k, existing) -> (existing != null && now - existing.computedAtTick() <= ttl)
                ? existing
                : recompute(level, pos, now));
    }

    private static Snapshot recompute(class_3218 level, class_2338 pos, long now) {
        Object blockEntity = VersionBridge.beaconBlockEntity(level, pos);
        if (!(blockEntity instanceof class_2580 beacon)) return Snapshot.invalid(now);
        // A beacon without beam access counts as invalid, just like a missing block entity.
        if (!Validations.hasBeamAccess(level, pos)) return Snapshot.invalid(now);
        try {
            class_2487 tag = VersionBridge.saveBeaconNbt(beacon, level);
            int power = Validations.computeBeaconLevel(tag);
            if (power <= 0) return Snapshot.invalid(now);
            boolean primary = Validations.effectIs(tag, "primary_effect", HASTE_ID);
            boolean secondary = Validations.effectIs(tag, "secondary_effect", HASTE_ID);
            return new Snapshot(power, primary, secondary, now);
        } catch (Exception e) {
            DeepIn.LOGGER.error("Error reading beacon effects from NBT at {}: {}", pos, e.getMessage());
            return Snapshot.invalid(now);
        }
    }
}
