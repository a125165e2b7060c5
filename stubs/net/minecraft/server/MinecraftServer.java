// Stand-in for Minecraft's server (host, not the real game): holds the levels and the command
// tree, and fires the Fabric events the way the game does.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

public class MinecraftServer {
    public final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final List<class_3218> levels;

    public MinecraftServer(List<class_3218> levels) {
        this.levels = levels;
    }

    public Iterable<class_3218> method_3738() {
        return levels;
    }

    /** Registers the commands, as the game does at start. */
    public void start() {
        // The build context is null here; the game passes a real CommandBuildContext.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, class_2170.class_5364.DEDICATED);
    }

    /** One server tick: each level ticks its players' effects and ends its tick, then the server's. */
    public void tick() {
        for (class_3218 level : levels) {
            for (class_3222 player : level.method_18456()) player.tickEffects();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public void join(class_3222 player) {
        ((class_3218) player.method_37908()).method_18456().add(player);
        // The packet sender is null here; Fabric passes a real PacketSender.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), null, this);
    }

    public void disconnect(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new class_3244(player), this);
        ((class_3218) player.method_37908()).method_18456().remove(player);
    }

    /** The player starts breaking the block at {@code pos}. */
    public class_1269 attack(class_3222 player, class_2338 pos) {
        // The hand and face are always the main hand and UP here; the game passes the face
        // actually hit.
        return AttackBlockCallback.EVENT.invoker().interact(player, player.method_37908(), class_1268.MAIN_HAND, pos, class_2350.UP);
    }

    /** Runs a typed command; a syntax error goes to the source as a failure. */
    public int runCommand(class_2168 source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
            return 0;
        }
    }

    /**
     * Only stopping and world unload fire here; Fabric on a real server also fires SERVER_STOPPED
     * afterwards.
     */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3218 level : levels) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(this, level);
    }
}
