/*
 * A static initializer deletes the config file, places a beacon and a stone block in OVERWORLD,
 * runs the mod's onInitialize and starts SERVER, once per JVM because it runs at class load. Each
 * test calls reset first, builds players with miner, drives attacks and ticks with mine, and reads
 * state through haste, run, complete and filePreset. luckPerms switches the LuckPermsProvider
 * registration by reflection and refreshes PermissionsBridge, so the mod picks up the change.
 */
package com.obnevik.deepin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2580;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** The stand-in server with the mod started once per test run, as the game starts it. */
final class Host {
    /** Relative to the tests' working folder, the build's own. */
    static final Path CONFIG = Path.of("config", "deepin.json");
    static final class_3218 OVERWORLD = new class_3218(VersionBridge.dimensionKey("minecraft", "overworld"), 384);
    static final MinecraftServer SERVER = new MinecraftServer(List.of(OVERWORLD));
    static final class_2338 BEACON = new class_2338(0, 64, 0);
    static final class_2338 STONE = new class_2338(3, 64, 0);

    static {
        try {
            // Deleting the file before onInitialize makes the first load write fresh defaults.
            Files.deleteIfExists(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        OVERWORLD.setBlock(BEACON, class_2246.BEACON, new class_2580(4, class_1294.field_5917, class_1294.field_5917));
        OVERWORLD.setBlock(STONE, class_2246.STONE, null);
        new DeepIn().onInitialize();
        SERVER.start();
    }

    private Host() {}

    /** Players leave, the default config is back in force and the mod's state is cleared. */
    static void reset() throws IOException {
        for (class_3222 p : new ArrayList<>(OVERWORLD.method_18456())) SERVER.disconnect(p);
        Files.deleteIfExists(CONFIG);
        // Deleting and then loading rewrites the defaults, which undoes any file or preset edits a
        // test made.
        DeepInConfig.load(CONFIG);
        // Per the tests, this empties cachedPlayersBeacons, so no cached beacon carries over
        // between tests.
        BeaconCache.onServerStopping();
        PermissionsBridge.refreshApi();
    }

    /** A joined miner beside the beacon: Efficiency V diamond pickaxe and the beacon's Haste II. */
    static class_3222 miner(int permissionLevel) {
        class_3222 p = new class_3222(OVERWORLD, UUID.randomUUID(), permissionLevel);
        p.setPos(2.5, 64, 0.5);
        p.setMainHandItem(tool("diamond_pickaxe", 5));
        // Amplifier 1 is the level haste() reports for the beacon alone, which the grace tests
        // expect to fall back to.
        p.method_6092(new class_1293(class_1294.field_5917, 340, 1, true, true, true));
        SERVER.join(p);
        return p;
    }

    static class_1799 tool(String id, int efficiency) {
        class_1799 stack = new class_1799(VersionBridge.itemById(id));
        stack.enchant(class_1893.field_9131, efficiency);
        return stack;
    }

    /** Ticks in which the player keeps attacking the stone. */
    static void mine(class_3222 p, int ticks) {
        for (int i = 0; i < ticks; i++) {
            SERVER.attack(p, STONE);
            SERVER.tick();
        }
    }

    /** The Haste amplifier, or -1 for none. */
    static int haste(class_3222 p) {
        class_1293 haste = p.method_6112(class_1294.field_5917);
        // -1 for no effect keeps it apart from amplifier 0.
        return haste == null ? -1 : haste.method_5578();
    }

    /** Runs a command typed by the player and returns its feedback and failures. */
    static List<String> run(class_3222 p, String command) {
        List<String> out = new ArrayList<>();
        // out::add gathers feedback and failure texts alike, in the order they are sent.
        SERVER.runCommand(new class_2168(SERVER, p, out::add), command);
        return out;
    }

    static List<String> complete(class_3222 p, String input) {
        // The consumer drops every message; only the suggestion texts are returned.
        return SERVER.dispatcher.getCompletionSuggestions(input, new class_2168(SERVER, p, s -> {})).texts();
    }

    /** One preset as the config file holds it. */
    static JsonObject filePreset(String name) throws IOException {
        return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject().getAsJsonObject("presets").getAsJsonObject(name);
    }

    /** Registers (or with null, unregisters) the LuckPerms instance that LuckPermsProvider hands out. */
    static void luckPerms(LuckPerms api) throws ReflectiveOperationException {
        // getDeclaredMethod reaches methods that are not public, and setAccessible is needed
        // before invoking them. null is passed as the receiver because both are static.
        Method method = api == null ? LuckPermsProvider.class.getDeclaredMethod("unregister")
                : LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        method.setAccessible(true);
        method.invoke(null, api == null ? new Object[0] : new Object[] {api});
        // Refreshed so PermissionsBridge picks up the newly registered instance or its absence.
        PermissionsBridge.refreshApi();
    }
}
