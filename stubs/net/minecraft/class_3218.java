// Stand-in for Minecraft's ServerLevel (host, not the real game): block states and block
// entities kept per chunk, and the players in this level.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_3218 extends class_1937 {
    private final Map<Long, class_2818> chunks = new HashMap<>();
    final List<class_3222> players = new ArrayList<>();
    private final int height;

    public class_3218(class_5321<class_1937> dimension, int height) {
        super(dimension);
        this.height = height;
    }

    public List<class_3222> method_18456() {
        return players;
    }

    public int method_31605() {
        return height;
    }

    /** Places a block, and its block entity or none. */
    public void setBlock(class_2338 pos, class_2248 block, class_2586 blockEntity) {
        class_2818 chunk = chunkAt(pos, true);
        chunk.states.put(pos, block.state);
        if (blockEntity == null) chunk.blockEntities.remove(pos);
        else chunk.blockEntities.put(pos, blockEntity);
    }

    /**
     * Unset positions read as air here, with no height check; Minecraft gives void air outside the
     * build height.
     */
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunkAt(pos, false);
        class_2680 state = chunk == null ? null : chunk.states.get(pos);
        return state == null ? class_2246.AIR.state : state;
    }

    public class_2586 method_8321(class_2338 pos) {
        class_2818 chunk = chunkAt(pos, false);
        return chunk == null ? null : chunk.blockEntities.get(pos);
    }

    /** A chunk that holds nothing is null unless {@code create} asks for it. */
    public class_2791 method_8402(int x, int z, class_2806 status, boolean create) {
        long key = ((long) x << 32) | (z & 0xffffffffL);
        // An asked-for chunk is made empty here, while Minecraft loads or generates it.
        return create ? chunks.computeIfAbsent(key, k -> new class_2818()) : chunks.get(key);
    }

    private class_2818 chunkAt(class_2338 pos, boolean create) {
        return (class_2818) method_8402(pos.method_10263() >> 4, pos.method_10260() >> 4, class_2806.field_12803, create);
    }
}
