/*
 * Commands read presets through list and status, which fall back to the catalog defaults before
 * any config is loaded. They change presets through toggle, reset, setNumber and addRemoveId. Each
 * mutation checks its input, then hands a per-preset transform to update, which applies it to the
 * named preset or to every one for "all". update builds a new DeepInConfig with withPresets and
 * calls apply to save it and put it in force. Records are immutable, so every change builds a new
 * PresetStatus.
 */
package com.obnevik.deepin;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * The view model and the mutations behind {@link DeepInCommands}. The name "all" acts on every
 * preset. A refused change leaves the file and the config in force as they were; every success
 * writes the file and puts the new config in force before it returns.
 */
public final class PresetManager {
    /**
     * The component names are the keys of a preset object in the file, since DeepInConfig converts
     * these records with Gson.
     */
    public record PresetStatus(String name, boolean enabled, List<String> tools, List<String> blocks,
                               int efficiencyRequirement, int hasteRequirement, int hasteAmplifier,
                               int hasteDuration) {}

    public record PresetResult(boolean ok, String message) {}

    /**
     * setNumber uses a key's index here to pick which component to replace, so this order must
     * match its k == 0 to k == 3 checks.
     */
    private static final List<String> NUMERIC_KEYS =
            List.of("efficiencyRequirement", "hasteRequirement", "hasteAmplifier", "hasteDuration");

    private PresetManager() {}

    /** Every catalog preset as it stands now, in catalog order. */
    public static List<PresetStatus> list() {
        DeepInConfig cfg = DeepInConfig.instance();
        // Before any load the defaults are listed, even though update then refuses every change.
        return cfg == null ? PresetCatalog.defaults() : cfg.presets();
    }

    /** One preset as it stands now, or null for a name outside the catalog. */
    public static PresetStatus status(String name) {
        return find(list(), name);
    }

    public static List<String> numericKeys() {
        return NUMERIC_KEYS;
    }

    public static PresetResult toggle(Path path, String name, boolean on) {
        return update(path, name, p -> new PresetStatus(p.name(), on, p.tools(), p.blocks(), p.efficiencyRequirement(),
                p.hasteRequirement(), p.hasteAmplifier(), p.hasteDuration()), name + ": " + (on ? "on" : "off"));
    }

    /** Back to the catalog's defaults, the enabled flag included. */
    public static PresetResult reset(Path path, String name) {
        // Looks the default up by the preset's own name, so with "all" each preset gets its own
        // defaults back.
        return update(path, name, p -> find(PresetCatalog.defaults(), p.name()), name + ": reset to defaults");
    }

    public static PresetResult setNumber(Path path, String name, String key, int value) {
        // Example: "hasteAmplifier" gives k = 2, so only the third numeric component takes the
        // value.
        int k = NUMERIC_KEYS.indexOf(key);
        if (k < 0) return new PresetResult(false, "Unknown key: " + key + " (one of " + String.join(", ", NUMERIC_KEYS) + ")");
        return update(path, name, p -> new PresetStatus(p.name(), p.enabled(), p.tools(), p.blocks(),
                k == 0 ? value : p.efficiencyRequirement(), k == 1 ? value : p.hasteRequirement(),
                k == 2 ? value : p.hasteAmplifier(), k == 3 ? value : p.hasteDuration()), name + ": " + key + " = " + value);
    }

    /** Adds or removes a block or tool id; the id must resolve, and is kept in its namespaced form. */
    public static PresetResult addRemoveId(Path path, String name, String kind, String id, boolean remove) {
        boolean block = kind.equals("block");
        // The id is checked as typed. fullId then adds "minecraft:" only when there is no colon,
        // so "stone" is stored as "minecraft:stone".
        if ((block ? VersionBridge.blockById(id) : VersionBridge.itemById(id)) == null) {
            return new PresetResult(false, "Unknown " + kind + ": " + id);
        }
        String fullId = id.indexOf(':') < 0 ? "minecraft:" + id : id;
        PresetStatus current = status(name);
        // With "all" or an unknown name, status returns null and this presence check is skipped;
        // update still refuses an unknown name.
        if (current != null && (block ? current.blocks() : current.tools()).contains(fullId) != remove) {
            return new PresetResult(false, name + (remove ? " has no " : " already has ") + kind + " " + fullId);
        }
        return update(path, name, p -> {
            List<String> ids = new ArrayList<>(block ? p.blocks() : p.tools());
            // List.remove(Object) takes out only the first match.
            if (remove) ids.remove(fullId);
            else ids.add(fullId);
            return new PresetStatus(p.name(), p.enabled(), block ? p.tools() : ids, block ? ids : p.blocks(),
                    p.efficiencyRequirement(), p.hasteRequirement(), p.hasteAmplifier(), p.hasteDuration());
        }, name + (remove ? ": removed " : ": added ") + kind + " " + fullId);
    }

    private static PresetResult update(Path path, String name, UnaryOperator<PresetStatus> change, String message) {
        DeepInConfig cfg = DeepInConfig.instance();
        // With no config in force there is nothing to base the new one on.
        if (cfg == null) return new PresetResult(false, "No config loaded");
        boolean all = name.equals("all");
        if (!all && find(cfg.presets(), name) == null) return new PresetResult(false, "Unknown preset: " + name);
        List<PresetStatus> presets = new ArrayList<>();
        // Untouched presets keep the same record, and catalog order is preserved.
        for (PresetStatus p : cfg.presets()) presets.add(all || p.name().equals(name) ? change.apply(p) : p);
        try {
            // apply saves before it swaps, so a failed write leaves the config in force unchanged.
            cfg.withPresets(presets).apply(path);
        } catch (IOException e) {
            return new PresetResult(false, "Could not write " + path + ": " + e.getMessage());
        }
        return new PresetResult(true, message);
    }

    private static PresetStatus find(List<PresetStatus> presets, String name) {
        for (PresetStatus p : presets) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }
}
