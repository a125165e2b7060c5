/*
 * Keeps the config in force in one volatile static, built as defaults overlaid by the JSON file.
 * load makes a default config, writes it when the file is missing, turns it into JSON, and merges
 * the file over it object by object. It then rebuilds one PresetStatus per catalog name and a
 * Tuning record through Gson. The constructor resolves each enabled preset's ids through
 * VersionBridge into ToolConfig objects indexed by item. PresetManager changes presets through
 * withPresets followed by apply, which saves before swapping the instance.
 */
package com.obnevik.deepin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_2248;

/**
 * The settings in force, read from config/deepin.json. A value missing from the file keeps its
 * default. Ids that do not resolve are skipped with a warning.
 */
public final class DeepInConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Positional, in component order: beaconScanRange 50, renewSkipTicks 100, graceDurationTicks
     * 100, cacheSweepIntervalTicks 6000, searchCooldownTicks 40, miningTargetTtlTicks 40,
     * geometryCacheTtlTicks 4, geometryCacheEvictTicks 400, permissionNodePrefix "deepin".
     */
    private static final Tuning DEFAULT_TUNING = new Tuning(50, 100, 100, 6000, 40, 40, 4, 400, "deepin");
    /**
     * volatile so a swap by load or apply is seen by other threads calling instance() without a
     * lock.
     */
    private static volatile DeepInConfig instance;

    public record Tuning(int beaconScanRange, int renewSkipTicks, int graceDurationTicks,
                         int cacheSweepIntervalTicks, int searchCooldownTicks, int miningTargetTtlTicks,
                         int geometryCacheTtlTicks, int geometryCacheEvictTicks, String permissionNodePrefix) {}

    /** One enabled preset, with its blocks resolved. */
    public record ToolConfig(Set<class_2248> blocks, int efficiencyRequirement, int hasteRequirement,
                             int hasteAmplifier, int hasteDuration) {}

    private final int hasteRequirement;
    private final Tuning tuning;
    private final List<PresetManager.PresetStatus> presets;
    /** The first enabled preset, in catalog order, that holds the item. */
    private final Map<class_1792, ToolConfig> toolsByItem = new HashMap<>();
    /**
     * The ToolConfig of the first enabled preset in list order; stays null when every preset is
     * disabled.
     */
    private ToolConfig firstToolConfig;

    private DeepInConfig(int hasteRequirement, Tuning tuning, List<PresetManager.PresetStatus> presets) {
        this.hasteRequirement = hasteRequirement;
        this.tuning = tuning;
        // Copied, so later changes to the caller's list don't reach this config.
        this.presets = List.copyOf(presets);
        for (PresetManager.PresetStatus p : this.presets) {
            // A disabled preset builds no ToolConfig and maps none of its tools.
            if (!p.enabled()) continue;
            ToolConfig tool = new ToolConfig(Set.copyOf(resolve(p.name(), "block", p.blocks(), VersionBridge::blockById)),
                    p.efficiencyRequirement(), p.hasteRequirement(), p.hasteAmplifier(), p.hasteDuration());
            if (firstToolConfig == null) firstToolConfig = tool;
            for (class_1792 item : resolve(p.name(), "tool", p.tools(), VersionBridge::itemById)) {
                // putIfAbsent keeps the earlier preset for an item listed twice. With the
                // defaults, pickaxe comes before shovel.
                toolsByItem.putIfAbsent(item, tool);
            }
        }
    }

    /** The config in force; null until one is loaded. */
    public static DeepInConfig instance() {
        return instance;
    }

    /**
     * Reads the file, writing the defaults first when it is missing, and puts it in force. A file
     * that can't be read or parsed throws, and the config in force stays.
     */
    public static DeepInConfig load(Path path) throws IOException {
        // The top-level hasteRequirement defaults to 2.
        DeepInConfig defaults = new DeepInConfig(2, DEFAULT_TUNING, PresetCatalog.defaults());
        // An existing file is never overwritten here; a missing one is written first so the reader
        // below always has something to open.
        if (Files.notExists(path)) defaults.save(path);
        JsonObject merged = defaults.toJson();
        try (Reader reader = Files.newBufferedReader(path)) {
            // The root must be a JSON object, or getAsJsonObject throws and is rethrown below.
            // Example: {"presets":{"pickaxe":{"hasteAmplifier":4}}} changes only pickaxe's
            // amplifier, and every other key keeps its default.
            merge(merged, JsonParser.parseReader(reader).getAsJsonObject());
            List<PresetManager.PresetStatus> presets = new ArrayList<>();
            // Only catalog names are read, so a file preset under any other name is merged but
            // never used.
            for (String name : PresetCatalog.names()) {
                JsonObject preset = merged.getAsJsonObject("presets").getAsJsonObject(name);
                // toJson strips name and keys each preset by it, so the name is restored from the
                // key and any name value in the file is overwritten.
                preset.addProperty("name", name);
                presets.add(GSON.fromJson(preset, PresetManager.PresetStatus.class));
            }
            // Assigned only after every step has parsed, so any failure leaves the previous config
            // in force.
            instance = new DeepInConfig(merged.get("hasteRequirement").getAsInt(),
                    GSON.fromJson(merged.get("tuning"), Tuning.class), presets);
        } catch (RuntimeException e) {
            throw new IOException("Invalid " + path + ": " + e.getMessage(), e);
        }
        return instance;
    }

    public int hasteRequirement() {
        return hasteRequirement;
    }

    public Tuning tuning() {
        return tuning;
    }

    List<PresetManager.PresetStatus> presets() {
        return presets;
    }

    public ToolConfig toolForItem(class_1792 item) {
        return toolsByItem.get(item);
    }

    public ToolConfig firstToolConfig() {
        return firstToolConfig;
    }

    DeepInConfig withPresets(List<PresetManager.PresetStatus> newPresets) {
        return new DeepInConfig(hasteRequirement, tuning, newPresets);
    }

    /** Writes this config to the file, then puts it in force. */
    void apply(Path path) throws IOException {
        save(path);
        instance = this;
    }

    private void save(Path path) throws IOException {
        // getParent is null for a bare file name, and then there is no folder to create.
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        Files.writeString(path, GSON.toJson(toJson()));
    }

    private JsonObject toJson() {
        JsonObject root = new JsonObject();
        root.addProperty("hasteRequirement", hasteRequirement);
        root.add("tuning", GSON.toJsonTree(tuning));
        JsonObject presetsJson = new JsonObject();
        for (PresetManager.PresetStatus p : presets) {
            JsonObject preset = GSON.toJsonTree(p).getAsJsonObject();
            // The name becomes this object's key, so it is not stored twice.
            preset.remove("name");
            presetsJson.add(p.name(), preset);
        }
        root.add("presets", presetsJson);
        return root;
    }

    /** Copies the file's values over the defaults, object by object. */
    private static void merge(JsonObject target, JsonObject source) {
        // Recursion happens only when both sides are objects. Arrays and scalars replace the
        // default whole, so a "blocks" list in the file replaces the default list rather than
        // extending it.
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            JsonElement current = target.get(entry.getKey());
            if (current != null && current.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(current.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                target.add(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A null from lookup marks an unknown id, which is logged and dropped. The resolved values
     * keep the order of the ids.
     */
    private static <T> List<T> resolve(String preset, String kind, List<String> ids, Function<String, T> lookup) {
        List<T> resolved = new ArrayList<>();
        for (String id : ids) {
            T value = lookup.apply(id);
            if (value == null) DeepIn.LOGGER.warn("Preset {}: unknown {} id {} skipped", preset, kind, id);
            else resolved.add(value);
        }
        return resolved;
    }
}
