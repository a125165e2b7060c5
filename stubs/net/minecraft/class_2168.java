// Stand-in for Minecraft's CommandSourceStack (host, not the real game): who runs a command (a
// player, or null for the console) and where its feedback and failures go.
package net.minecraft;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final Consumer<String> output;

    public class_2168(MinecraftServer server, class_3222 player, Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.output = output;
    }

    /**
     * broadcastToOps is ignored here; in Minecraft, true also sends the message to operators.
     */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        output.accept(message.get().toString());
    }

    public void method_9213(class_2561 message) {
        output.accept(message.toString());
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }
}
