// Stand-in for Fabric API's ServerWorldEvents (host, not the real API).
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Only UNLOAD exists here; Fabric also has LOAD.
 */
public final class ServerWorldEvents {
    public static final Event<Unload> UNLOAD =
            new Event<>(listeners -> (server, level) -> listeners.forEach(l -> l.onWorldUnload(server, level)));

    public interface Unload {
        void onWorldUnload(MinecraftServer server, class_3218 level);
    }
}
