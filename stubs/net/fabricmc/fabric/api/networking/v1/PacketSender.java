// Stand-in for Fabric API's PacketSender (host, not the real API): nothing is sent here.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
