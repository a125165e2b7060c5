// Stand-in for Minecraft's BlockState (host, not the real game): a block's one state.
package net.minecraft;

public record class_2680(class_2248 block) {
    public class_2248 method_26204() {
        return block;
    }

    /**
     * This stub ignores level and pos; Minecraft passes them on to the block.
     */
    public int method_26193(class_3218 level, class_2338 pos) {
        return block.lightBlock;
    }
}
