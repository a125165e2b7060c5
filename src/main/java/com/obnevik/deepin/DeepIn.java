/*
 * On start, reads config/deepin.json through DeepInConfig and only logs if that throws. It then
 * registers server callbacks that forward end-of-server ticks, end-of-world ticks, joins,
 * disconnects, world unloads, server stopping and block attacks to BeaconCache and MainListener.
 * It also registers the deepin command with its reload and preset branches. The one configPath is
 * captured by the reload handler and by DeepInCommands.presetCommand, so commands write and reread
 * the same file the start loaded.
 */
package com.obnevik.deepin;

import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's main entrypoint: loads the config and hooks the lifecycle, the block attack and the
 * {@code deepin} command into the server.
 */
public class DeepIn implements ModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("deepin");

    @Override
    public void onInitialize() {
        // A relative path, so it resolves against the working folder of the server process.
        Path configPath = Path.of("config", "deepin.json");
        try {
            DeepInConfig.load(configPath);
        } catch (IOException e) {
            // A failed load only logs. DeepInConfig.instance() keeps whatever was in force, which
            // on a first start is still null.
            LOGGER.error("Could not load {}: {}", configPath, e.getMessage());
        }
        ServerTickEvents.END_SERVER_TICK.register(server -> BeaconCache.onGlobalTick());
        ServerTickEvents.END_WORLD_TICK.register(MainListener::onLevelTickEnd);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> MainListener.onPlayerJoined(handler.field_14140));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> BeaconCache.onPlayerQuit(handler.field_14140));
        ServerWorldEvents.UNLOAD.register((server, level) -> BeaconCache.onDimensionUnload(level.method_27983()));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> BeaconCache.onServerStopping());
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            // The target is recorded only when both player and level are the server-side types:
            // the id from method_5667, the dimension key, and the block found at pos.
            if (player instanceof class_3222 serverPlayer && level instanceof class_3218 serverLevel) {
                BeaconCache.recordMiningTarget(serverPlayer.method_5667(), serverLevel.method_27983(),
                        serverLevel.method_8320(pos).method_26204());
            }
            // The same result is returned for every attack, whether or not it was recorded.
            return class_1269.field_5811;
        });
        // Per the tests, without LuckPerms a level 0 player is refused both branches and sees
        // "Unknown or incomplete command".
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                class_2170.method_9247("deepin")
                        .then(class_2170.method_9247("reload")
                                .requires(PermissionsBridge::reloadAllowed)
                                .executes(ctx -> reload(ctx, configPath)))
                        .then(DeepInCommands.presetCommand(configPath))));
    }

    /**
     * Returns 0 with the error sent as failure text when the file can't be read or parsed; load
     * assigns nothing on a throw, so the old config stays. On success it refreshes
     * PermissionsBridge and revalidates online players only after the new config is in force, then
     * returns 1.
     */
    private static int reload(CommandContext<class_2168> ctx, Path configPath) {
        try {
            DeepInConfig.load(configPath);
        } catch (IOException e) {
            ctx.getSource().method_9213(class_2561.method_43470("DeepIn reload failed: " + e.getMessage()));
            return 0;
        }
        PermissionsBridge.refreshApi();
        BeaconCache.revalidateOnlinePlayers(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() -> class_2561.method_43470("DeepIn config reloaded from " + configPath), true);
        return 1;
    }
}
