/*
 * Pins down the rules that the mod's jobs rest on: beacon range and area, the beam check, Haste
 * levels, beacon snapshots, grace and mining-target expiry, id lookup, chunk scanning and preset
 * config. Every test starts from Host.reset(). Tests that place blocks build their own named
 * level, and the config tests read and write the file at Host.CONFIG.
 */
package com.obnevik.deepin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2580;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest {
    private static final class_2338 ORIGIN = new class_2338(0, 64, 0);

    @BeforeEach
    void setUp() throws IOException {
        Host.reset();
    }

    private static class_3218 level(String name) {
        return new class_3218(VersionBridge.dimensionKey("minecraft", name), 384);
    }

    @Test
    void beaconRangeGrowsTenALevelUpToFifty() {
        assertEquals(10, Validations.getBeaconRange(0));
        assertEquals(40, Validations.getBeaconRange(3));
        assertEquals(50, Validations.getBeaconRange(4));
        assertEquals(50, Validations.getBeaconRange(7));
    }

    @Test
    void beaconAreaReachesItsRangeAroundAndBelowAndHasNoLimitAbove() {
        // At level 0 the range is 10, so the corner (10, -10) is in and x 11 is out. Below, y 54
        // is exactly 10 down and is in, while 53 is out. Above, y 1000 is still in.
        assertTrue(Validations.isPosOnBeaconArea(new class_2338(10, 64, -10), ORIGIN, 0));
        assertFalse(Validations.isPosOnBeaconArea(new class_2338(11, 64, 0), ORIGIN, 0));
        assertTrue(Validations.isPosOnBeaconArea(new class_2338(0, 54, 0), ORIGIN, 0));
        assertFalse(Validations.isPosOnBeaconArea(new class_2338(0, 53, 0), ORIGIN, 0));
        assertTrue(Validations.isPosOnBeaconArea(new class_2338(0, 1000, 0), ORIGIN, 0));
    }

    @Test
    void playerBoxMustOverlapTheAreaNotJustTouchIt() {
        class_3222 p = new class_3222(Host.OVERWORLD, UUID.randomUUID(), 0);
        // Take the 0.6 by 1.8 player box. At x 11.29 it reaches back to 10.99, into the column at
        // x 10, but at 11.31 it starts at 11.01. At y 52.3 its top is at 54.1, over the bottom row
        // at y 54, but at 52.2 it only touches that row at 54.0.
        p.setPos(11.29, 64, 0.5);
        assertTrue(Validations.isPlayerOnBeaconArea(p, ORIGIN, 0));
        p.setPos(11.31, 64, 0.5);
        assertFalse(Validations.isPlayerOnBeaconArea(p, ORIGIN, 0));
        p.setPos(0.5, 52.3, 0.5);
        assertTrue(Validations.isPlayerOnBeaconArea(p, ORIGIN, 0));
        p.setPos(0.5, 52.2, 0.5);
        assertFalse(Validations.isPlayerOnBeaconArea(p, ORIGIN, 0));
    }

    @Test
    void beamPassesAirGlassAndBedrockButNotStone() {
        class_3218 level = level("beam");
        level.setBlock(new class_2338(0, 70, 0), class_2246.field_9987, null);
        level.setBlock(new class_2338(0, 71, 0), class_2246.GLASS, null);
        assertTrue(Validations.hasBeamAccess(level, ORIGIN));
        // A stone as high as y 383 still stops the beam, so the check runs up to that row, past
        // the blocks at 70 and 71 that let it through.
        level.setBlock(new class_2338(0, 383, 0), class_2246.STONE, null);
        assertFalse(Validations.hasBeamAccess(level, ORIGIN));
    }

    @Test
    void playerHasHasteComparesTheLevelWithTheAmplifier() {
        class_3222 p = new class_3222(Host.OVERWORLD, UUID.randomUUID(), 0);
        // Level n asks for amplifier n - 1 or more, and level 0 passes with no effect at all. So
        // amplifier 0 meets level 1 but not 2.
        assertTrue(Validations.playerHasHaste(p, 0));
        assertFalse(Validations.playerHasHaste(p, 1));
        p.method_6092(new class_1293(class_1294.field_5917, 10, 0, false, false, false));
        assertTrue(Validations.playerHasHaste(p, 1));
        assertFalse(Validations.playerHasHaste(p, 2));
    }

    @Test
    void snapshotReadsTheBeaconsSlotsAndQualifiesByLevel() {
        class_3218 level = level("snapshot");
        level.setBlock(ORIGIN, class_2246.BEACON, new class_2580(4, class_1294.field_5917, null));
        // A level 4 beacon with only its primary slot set qualifies for 1 but not 2. The
        // hand-built snapshots show that 2 needs the third argument true and a level of 4.
        BeaconGeometryCache.Snapshot primaryOnly = BeaconGeometryCache.validateAndCache(level, ORIGIN);
        assertTrue(primaryOnly.qualifies(1));
        assertFalse(primaryOnly.qualifies(2));
        assertTrue(new BeaconGeometryCache.Snapshot(4, false, true, 0).qualifies(2));
        assertFalse(new BeaconGeometryCache.Snapshot(3, false, true, 0).qualifies(2));
    }

    @Test
    void graceEndsAtItsExpiryTick() {
        UUID id = UUID.randomUUID();
        // With 2 ticks of grace, the id is still in grace after one global tick and out after the
        // second.
        BeaconCache.grantGrace(id, 2);
        BeaconCache.onGlobalTick();
        assertTrue(BeaconCache.isInGrace(id));
        BeaconCache.onGlobalTick();
        assertFalse(BeaconCache.isInGrace(id));
    }

    @Test
    void miningTargetLastsItsTtlInItsOwnDimension() {
        UUID id = UUID.randomUUID();
        class_5321<class_1937> overworld = Host.OVERWORLD.method_27983();
        BeaconCache.recordMiningTarget(id, overworld, class_2246.STONE);
        // The target outlives 40 ticks and is gone after the 41st. It is kept per dimension, so
        // the nether key never sees the overworld's entry.
        for (int i = 0; i < 40; i++) BeaconCache.onGlobalTick();
        assertNotNull(BeaconCache.miningTarget(id, overworld));
        assertNull(BeaconCache.miningTarget(id, VersionBridge.dimensionKey("minecraft", "the_nether")));
        BeaconCache.onGlobalTick();
        assertNull(BeaconCache.miningTarget(id, overworld));
    }

    @Test
    void idsTakeOneOptionalNamespaceInLowercaseAndMustBeRegistered() {
        assertNotNull(VersionBridge.blockById("stone"));
        assertSame(VersionBridge.blockById("stone"), VersionBridge.blockById("minecraft:stone"));
        // A bare path gets the minecraft namespace. Two colons, upper case, an empty namespace, an
        // unregistered id or the empty string all give null.
        for (String id : List.of("minecraft:stone:x", "Stone", ":stone", "minecraft:nosuch", "")) {
            assertNull(VersionBridge.blockById(id), id);
        }
    }

    @Test
    void scannerFloorsNegativeCoordinatesToTheirChunk() {
        class_3218 level = level("scan");
        class_2338 near = new class_2338(-1, 64, -1);
        level.setBlock(near, class_2246.BEACON, new class_2580(1, class_1294.field_5917, null));
        // Chunk indexes floor: x -1 lies in chunk -1, not 0, and x -17 lies in chunk -2. So only
        // the near beacon is returned, with its level 1.
        level.setBlock(new class_2338(-17, 64, -1), class_2246.BEACON, new class_2580(1, class_1294.field_5917, null));
        assertEquals(List.of(new BeaconInfo(level.method_27983(), near, 1)), BeaconScanner.findBeaconsNear(level, near, 0));
    }

    @Test
    void configPicksTheFirstEnabledPresetForAToolAndSkipsUnknownIds() throws IOException {
        Files.writeString(Host.CONFIG, "{\"presets\": {\"pickaxe\": {\"blocks\": [\"minecraft:stone\", \"minecraft:nosuch\"]},"
                + " \"shovel\": {\"tools\": [\"minecraft:diamond_pickaxe\"]}}}");
        DeepInConfig cfg = DeepInConfig.load(Host.CONFIG);
        // Only stone survives loading. The diamond pickaxe goes to pickaxe, the first enabled
        // preset that takes it, and not to shovel, which lists it as a tool.
        assertEquals(Set.of(VersionBridge.blockById("stone")), cfg.toolForItem(VersionBridge.itemById("diamond_pickaxe")).blocks());
        PresetManager.toggle(Host.CONFIG, "pickaxe", false);
        // With pickaxe disabled, instance() already holds the changed config, and the same tool
        // falls to a preset whose blocks include dirt.
        assertTrue(DeepInConfig.instance().toolForItem(VersionBridge.itemById("diamond_pickaxe")).blocks().contains(VersionBridge.blockById("dirt")));
    }

    @Test
    void refusedPresetChangesLeaveTheFileAndTheConfigAlone() throws IOException {
        String file = Files.readString(Host.CONFIG);
        // Each refused change reports through its result, and so does a write that fails under
        // Path.of("config"). None may alter the file text or replace the loaded config object.
        DeepInConfig cfg = DeepInConfig.instance();
        assertEquals("Unknown preset: axe", PresetManager.toggle(Host.CONFIG, "axe", false).message());
        assertEquals("Unknown preset: axe", PresetManager.setNumber(Host.CONFIG, "axe", "hasteAmplifier", 1).message());
        assertFalse(PresetManager.setNumber(Host.CONFIG, "pickaxe", "range", 3).ok());
        assertFalse(PresetManager.addRemoveId(Host.CONFIG, "pickaxe", "block", "minecraft:nosuch", false).ok());
        assertFalse(PresetManager.addRemoveId(Host.CONFIG, "pickaxe", "block", "stone", false).ok());
        assertFalse(PresetManager.addRemoveId(Host.CONFIG, "pickaxe", "tool", "stick", true).ok());
        assertTrue(PresetManager.reset(Path.of("config"), "all").message().startsWith("Could not write config"));
        assertEquals(file, Files.readString(Host.CONFIG));
        assertSame(cfg, DeepInConfig.instance());
    }
}
