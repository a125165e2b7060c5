/*
 * Backs the default strategy of BeaconDiscovery. It turns the search box into a range of chunk
 * coordinates, walks the block entities of each full chunk the bridge returns, and keeps beacons
 * that pass the beam check and report a positive level, each tagged with the scanned level's
 * dimension.
 */
package com.obnevik.deepin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2580;
import net.minecraft.class_2586;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

/**
 * Finds beacons near a position by scanning only the chunks the search box
 * intersects and reading each beacon's own level from its NBT (never assuming
 * any effects).
 */
public final class BeaconScanner {
    private BeaconScanner() {}

    public static List<BeaconInfo> findBeaconsNear(class_3218 level, class_2338 center, int radius) {
        List<BeaconInfo> beacons = new ArrayList<>();

        // The arithmetic shift by 4 floors to a chunk index, negatives included: center x 100 with
        // radius 20 gives chunks 80>>4=5 through 120>>4=7, and x -1 lands in chunk -1.
        int minChunkX = (center.method_10263() - radius) >> 4;
        int maxChunkX = (center.method_10263() + radius) >> 4;
        int minChunkZ = (center.method_10260() - radius) >> 4;
        int maxChunkZ = (center.method_10260() + radius) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                class_2791 chunk = VersionBridge.getFullChunk(level, chunkX, chunkZ);
                // Anything other than a level chunk, null included, is skipped.
                if (!(chunk instanceof class_2818 levelChunk)) continue;

                var tileEntities = levelChunk.method_12214();
                for (Map.Entry<class_2338, class_2586> entry : tileEntities.entrySet()) {
                    if (!(entry.getValue() instanceof class_2580 beacon)) continue;
                    class_2338 pos = entry.getKey();

                    if (!Validations.hasBeamAccess(level, pos)) continue;

                    class_2487 tag = VersionBridge.saveBeaconNbt(beacon, level);
                    int power = Validations.computeBeaconLevel(tag);
                    // No distance check follows, so every beacon with a positive level in an
                    // intersected chunk is returned, even one lying outside the box.
                    if (power <= 0) continue;

                    beacons.add(new BeaconInfo(level.method_27983(), pos, power));
                }
            }
        }
        return beacons;
    }
}
