// Stand-in for Fabric Loader's main entrypoint type (host, not the real loader).
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
