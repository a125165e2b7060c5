/*
 * Defines the built-in presets and their order. names() gives the order in which load reads the
 * file and in which every preset list, file and command output is kept.
 */
package com.obnevik.deepin;

import java.util.List;

/**
 * The fixed set of presets the mod knows, in order, with their defaults.
 */
public final class PresetCatalog {
    /**
     * Arguments follow PresetStatus: name, enabled, tools, blocks, then efficiencyRequirement 5,
     * hasteRequirement 2, hasteAmplifier 2 and hasteDuration 200.
     */
    private static final List<PresetManager.PresetStatus> DEFAULTS = List.of(
            new PresetManager.PresetStatus("pickaxe", true,
                    List.of("minecraft:diamond_pickaxe", "minecraft:netherite_pickaxe"),
                    List.of("minecraft:stone", "minecraft:deepslate", "minecraft:tuff", "minecraft:netherrack"),
                    5, 2, 2, 200),
            new PresetManager.PresetStatus("shovel", true,
                    List.of("minecraft:diamond_shovel", "minecraft:netherite_shovel"),
                    List.of("minecraft:dirt", "minecraft:gravel", "minecraft:sand"),
                    5, 2, 2, 200));

    private PresetCatalog() {}

    public static List<String> names() {
        return DEFAULTS.stream().map(PresetManager.PresetStatus::name).toList();
    }

    /** Every preset at its defaults, in catalog order. */
    static List<PresetManager.PresetStatus> defaults() {
        // Returns the List.of list itself, which is unmodifiable, so callers can't change the
        // defaults.
        return DEFAULTS;
    }
}
