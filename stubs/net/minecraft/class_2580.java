// Stand-in for Minecraft's BeaconBlockEntity (host, not the real game): its pyramid level and its
// two effects, either of which may be empty (null).
package net.minecraft;

public class class_2580 extends class_2586 {
    private final int levels;
    private final class_1291 primary;
    private final class_1291 secondary;

    public class_2580(int levels, class_1291 primary, class_1291 secondary) {
        this.levels = levels;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Only the level and the effects are written here; Minecraft also saves lock and custom name.
     */
    public class_2487 method_38242() {
        class_2487 tag = new class_2487();
        tag.putInt("Levels", levels);
        if (primary != null) tag.putString("primary_effect", primary.id);
        if (secondary != null) tag.putString("secondary_effect", secondary.id);
        return tag;
    }
}
