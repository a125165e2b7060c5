// Stand-in for Minecraft's LevelChunk (host, not the real game): one chunk's blocks and block entities.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2818 extends class_2791 {
    final Map<class_2338, class_2680> states = new HashMap<>();
    final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public Map<class_2338, class_2586> method_12214() {
        return blockEntities;
    }
}
