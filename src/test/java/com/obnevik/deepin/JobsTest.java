/*
 * Checks the mod end to end through Host. Each test resets, then drives SERVER with joins,
 * attacks, ticks and typed commands, and asserts the player's Haste, the command output, the
 * config file, or the BeaconCache and BeaconGeometryCache state. Tests that replace a global
 * strategy, dispatcher or LuckPerms instance put it back in finally, so later tests see the
 * defaults.
 */
package com.obnevik.deepin;

import static com.obnevik.deepin.Host.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.user.User;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_1294;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of shared/JOBS.md, through the mod's start and the events the server fires. */
class JobsTest {
    @BeforeEach
    void setUp() throws IOException {
        // Each test starts from the default config, with no players and no cached beacons, so test
        // order doesn't matter.
        reset();
    }

    @Test
    void beltHasteIsGrantedWhileMiningInTheBeaconsArea() {
        class_3222 p = miner(2);
        mine(p, 20);
        // The pickaxe preset's default amplifier 2 replaces the beacon's 1 once the Efficiency V
        // diamond pickaxe mines stone.
        assertEquals(2, haste(p));
    }

    @Test
    void switchingToolDropsTheBeltToGraceAtTheBeaconsAmplifier() {
        class_3222 p = miner(2);
        mine(p, 5);
        p.setMainHandItem(tool("stick", 0));
        mine(p, 1);
        // With a stick the grant falls back to the beacon's amplifier 1, for 100 ticks, the
        // default graceDurationTicks.
        assertEquals(1, haste(p));
        assertEquals(100, p.method_6112(class_1294.field_5917).method_5584());
    }

    @Test
    void failedBeaconSearchesAreRateLimited() {
        AtomicInteger scans = new AtomicInteger();
        // Counts each search and still delegates to the real scanner, so behaviour is unchanged.
        BeaconDiscovery.setStrategy((level, center, radius) -> {
            scans.incrementAndGet();
            return BeaconScanner.findBeaconsNear(level, center, radius);
        });
        try {
            class_3222 p = miner(2);
            // The player is 200 blocks from the beacon, beyond the default beaconScanRange of 50,
            // so every search fails. Over 41 ticks with a searchCooldownTicks of 40, two scans are
            // expected: one at the first attack and one after the cooldown.
            p.setPos(200.5, 64, 0.5);
            mine(p, 41);
            assertEquals(2, scans.get());
        } finally {
            BeaconDiscovery.setStrategy(BeaconScanner::findBeaconsNear);
        }
    }

    @Test
    void luckPermsNodesTakeThePrefixFromTheConfig() throws Exception {
        // Only the prefix is written, and merge keeps every other default. The file is read by the
        // reload command below, after the player has joined.
        Files.writeString(CONFIG, "{\"tuning\": {\"permissionNodePrefix\": \"mine\"}}");
        class_3222 p = miner(2);
        // RETURNS_DEEP_STUBS lets the chained getUserManager().getUser(...) call be stubbed in one
        // when.
        LuckPerms api = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        User user = mock(User.class, RETURNS_DEEP_STUBS);
        when(api.getUserManager().getUser(p.method_5667())).thenReturn(user);
        when(user.getCachedData().getPermissionData().checkPermission(anyString()))
                .thenAnswer(call -> call.getArgument(0).equals("mine.use") ? Tristate.FALSE : Tristate.UNDEFINED);
        luckPerms(api);
        try {
            run(p, "deepin reload");
            mine(p, 5);
            assertEquals(1, haste(p));
        } finally {
            luckPerms(null);
        }
    }

    @Test
    void withoutLuckPermsUseIsAllowedAndPresetAndReloadNeedLevelTwo() {
        class_3222 p = miner(0);
        // At level 0 without LuckPerms, both branches are refused and the parse reports an unknown
        // command, yet mining still grants 2.
        assertTrue(run(p, "deepin preset").get(0).startsWith("Unknown or incomplete command"));
        assertTrue(run(p, "deepin reload").get(0).startsWith("Unknown or incomplete command"));
        mine(p, 5);
        assertEquals(2, haste(p));
    }

    @Test
    void presetListShowsEveryPreset() {
        class_3222 p = miner(2);
        // One message, with a line per preset; the bare command, list and "all" all give it.
        List<String> expected = List.of("pickaxe: on (2 tools, 4 blocks)\nshovel: on (2 tools, 3 blocks)");
        for (String command : List.of("deepin preset", "deepin preset list", "deepin preset all")) {
            assertEquals(expected, run(p, command));
        }
    }

    @Test
    void presetShowsOneAndRefusesAnUnknownName() {
        class_3222 p = miner(2);
        assertTrue(run(p, "deepin preset shovel").get(0).contains("blocks: minecraft:dirt, minecraft:gravel, minecraft:sand"));
        assertEquals(List.of("Unknown preset: nosuch"), run(p, "deepin preset nosuch"));
    }

    @Test
    void presetOffStopsTheBeltAndAllOnBringsItBack() throws IOException {
        class_3222 p = miner(2);
        mine(p, 5);
        assertEquals(List.of("pickaxe: off"), run(p, "deepin preset pickaxe off"));
        // The file is already rewritten when the command returns.
        assertFalse(filePreset("pickaxe").get("enabled").getAsBoolean());
        mine(p, 1);
        // With pickaxe off, the stone and pickaxe match no enabled preset, so only the beacon's 1
        // is left.
        assertEquals(1, haste(p));
        run(p, "deepin preset all on");
        mine(p, 1);
        assertEquals(2, haste(p));
    }

    @Test
    void presetSetChangesTheFileAndTheNextGrant() throws IOException {
        class_3222 p = miner(2);
        mine(p, 5);
        assertEquals(List.of("pickaxe: hasteAmplifier = 3"), run(p, "deepin preset pickaxe set hasteAmplifier 3"));
        assertEquals(3, filePreset("pickaxe").get("hasteAmplifier").getAsInt());
        mine(p, 1);
        assertEquals(3, haste(p));
    }

    @Test
    void presetAddAndRemoveChangeTheBlocksAndTools() throws IOException {
        class_3222 p = miner(2);
        mine(p, 5);
        // The bare id "stone" is reported and stored as minecraft:stone.
        assertEquals(List.of("pickaxe: removed block minecraft:stone"), run(p, "deepin preset pickaxe remove block stone"));
        assertFalse(filePreset("pickaxe").get("blocks").toString().contains("minecraft:stone"));
        mine(p, 1);
        assertEquals(1, haste(p));
        // The namespaced id is given in quotes here and is stored as given.
        run(p, "deepin preset pickaxe add block \"minecraft:stone\"");
        assertTrue(filePreset("pickaxe").get("blocks").toString().contains("minecraft:stone"));
        mine(p, 1);
        assertEquals(2, haste(p));
        // The shovel preset doesn't list the diamond pickaxe, so removing it from pickaxe leaves
        // no grant beyond the beacon's.
        run(p, "deepin preset pickaxe remove tool diamond_pickaxe");
        mine(p, 1);
        assertEquals(1, haste(p));
    }

    @Test
    void presetResetRestoresOnePresetsDefaultsWithItsEnabledFlag() throws IOException {
        class_3222 p = miner(2);
        run(p, "deepin preset all off");
        run(p, "deepin preset pickaxe set hasteDuration 50");
        assertEquals(List.of("pickaxe: reset to defaults"), run(p, "deepin preset pickaxe reset"));
        // reset restores pickaxe's hasteDuration of 200 and sets it back to enabled, while shovel
        // stays off.
        assertEquals(200, filePreset("pickaxe").get("hasteDuration").getAsInt());
        assertFalse(filePreset("shovel").get("enabled").getAsBoolean());
        mine(p, 1);
        assertEquals(2, haste(p));
    }

    @Test
    void completionOffersNamesKeysAndThePresetsOwnIds() {
        class_3222 p = miner(2);
        // Suggestions come as list, then all, then the catalog names in order.
        assertEquals(List.of("list", "all", "pickaxe", "shovel"), complete(p, "deepin preset "));
        // The typed "haste" filters the numeric keys, which leaves out efficiencyRequirement.
        assertEquals(List.of("hasteRequirement", "hasteAmplifier", "hasteDuration"), complete(p, "deepin preset shovel set haste"));
        // remove suggests only the ids the preset already holds, while add suggests none.
        assertEquals(List.of("minecraft:dirt", "minecraft:gravel", "minecraft:sand"), complete(p, "deepin preset shovel remove block "));
        assertEquals(List.of(), complete(p, "deepin preset shovel add block "));
    }

    @Test
    void reloadReadsTheHandEditedFileAndKeepsTheConfigWhenItIsBroken() throws IOException {
        class_3222 p = miner(2);
        // A partial file: only pickaxe's amplifier changes, and everything else merges from the
        // defaults.
        Files.writeString(CONFIG, "{\"presets\": {\"pickaxe\": {\"hasteAmplifier\": 4}}}");
        assertEquals(List.of("DeepIn config reloaded from " + CONFIG), run(p, "deepin reload"));
        mine(p, 1);
        assertEquals(4, haste(p));
        Files.writeString(CONFIG, "not json");
        assertTrue(run(p, "deepin reload").get(0).startsWith("DeepIn reload failed"));
        // The failed reload kept the amplifier of 4 that the previous reload put in force.
        assertEquals(4, PresetManager.status("pickaxe").hasteAmplifier());
    }

    @Test
    void configFileIsWrittenWithTheDefaultsAndItsValuesTakeEffect() throws IOException {
        String file = Files.readString(CONFIG);
        assertEquals(100, JsonParser.parseString(file).getAsJsonObject().getAsJsonObject("tuning").get("graceDurationTicks").getAsInt());
        // A text replace on the pretty-printed file, which depends on the "key": value spacing
        // that Gson writes.
        Files.writeString(CONFIG, file.replace("\"graceDurationTicks\": 100", "\"graceDurationTicks\": 30"));
        DeepInConfig.load(CONFIG);
        class_3222 p = miner(2);
        mine(p, 5);
        p.setMainHandItem(tool("stick", 0));
        mine(p, 1);
        assertEquals(30, p.method_6112(class_1294.field_5917).method_5584());
    }

    @Test
    void joinRevalidatesTheCachedBeaconAndQuitClearsThePlayer() {
        class_3222 p = miner(2);
        UUID id = p.method_5667();
        BeaconInfo beacon = new BeaconInfo(OVERWORLD.method_27983(), BEACON, 4);
        // The cache is seeded directly, so join and quit handling is tested without mining.
        BeaconCache.cachedPlayersBeacons.put(id, beacon);
        SERVER.disconnect(p);
        assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(id));
        BeaconCache.cachedPlayersBeacons.put(id, beacon);
        SERVER.join(p);
        // A beacon is placed at BEACON, so the join keeps the entry.
        assertTrue(BeaconCache.cachedPlayersBeacons.containsKey(id));
        SERVER.disconnect(p);
        // No beacon was placed at (40, 64, 0), so the join is expected to drop this entry.
        BeaconCache.cachedPlayersBeacons.put(id, new BeaconInfo(OVERWORLD.method_27983(), new class_2338(40, 64, 0), 4));
        SERVER.join(p);
        assertFalse(BeaconCache.cachedPlayersBeacons.containsKey(id));
    }

    @Test
    void unloadEvictsItsDimensionAndStoppingClearsAll() {
        class_3222 p = miner(2);
        mine(p, 1);
        assertTrue(BeaconCache.cachedPlayersBeacons.containsKey(p.method_5667()));
        UUID other = UUID.randomUUID();
        BeaconCache.cachedPlayersBeacons.put(other, new BeaconInfo(VersionBridge.dimensionKey("minecraft", "the_nether"), BEACON, 4));
        // The unload event is fired directly. Only OVERWORLD entries go, and the nether entry
        // remains.
        ServerWorldEvents.UNLOAD.invoker().onWorldUnload(SERVER, OVERWORLD);
        assertEquals(Set.of(other), BeaconCache.cachedPlayersBeacons.keySet());
        SERVER.stop();
        assertTrue(BeaconCache.cachedPlayersBeacons.isEmpty());
    }

    @Test
    void periodicSweepEvictsOldBeaconSnapshots() throws IOException {
        // A sweep runs every tick, and snapshots older than 2 ticks are evicted.
        Files.writeString(CONFIG, "{\"tuning\": {\"cacheSweepIntervalTicks\": 1, \"geometryCacheEvictTicks\": 2}}");
        DeepInConfig.load(CONFIG);
        BeaconGeometryCache.validateAndCache(OVERWORLD, BEACON);
        // Replaced with a no-op, so no call through the dispatcher can store a fresh snapshot
        // while the ticks run.
        BeaconGeometryCache.setDispatcher((level, pos) -> {});
        try {
            SERVER.tick();
            // Still present after one tick; after two more ticks it is past the 2-tick limit and
            // gone.
            assertNotNull(BeaconGeometryCache.snapshot(OVERWORLD, BEACON));
            SERVER.tick();
            SERVER.tick();
            assertNull(BeaconGeometryCache.snapshot(OVERWORLD, BEACON));
        } finally {
            BeaconGeometryCache.setDispatcher(BeaconGeometryCache::validateAndCache);
        }
    }
}
