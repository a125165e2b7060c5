/*
 * Builds the Brigadier tree for the preset command and turns its arguments into PresetManager
 * calls. PresetCatalog and PresetManager supply the tab completions. The bare command, list and
 * all print a one-line summary per preset, and a preset name on its own prints that preset's
 * details. The on, off, set, add, remove and reset branches pass the config path captured at build
 * time to PresetManager and report through finish, so a success revalidates online players before
 * the reply is sent.
 */
package com.obnevik.deepin;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Path;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * The {@code preset} command tree (view and modify presets at runtime). Pure Brigadier
 * wiring; the view model and mutations live in {@link PresetManager}.
 */
public final class DeepInCommands {
    private DeepInCommands() {}

    /**
     * Shared by the bare preset, list and all literals. The lines are joined with newlines and
     * sent as a single message, which is empty when there are no presets. It always returns 1.
     */
    private static final Command<class_2168> LIST_COMMAND = ctx -> {
        StringBuilder sb = new StringBuilder();
        for (PresetManager.PresetStatus st : PresetManager.list()) {
            if (sb.length() > 0) sb.append('\n');
            sb.append(st.name()).append(": ").append(st.enabled() ? "on" : "off")
                    .append(" (").append(st.tools().size()).append(" tools, ")
                    .append(st.blocks().size()).append(" blocks)");
        }
        // The false flag keeps this listing to the sender, while finish passes true so mutation
        // results also reach other operators.
        ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
        return 1;
    };

    public static LiteralArgumentBuilder<class_2168> presetCommand(Path configPath) {
        // The requires predicate sits on the root, so a source rejected by
        // PermissionsBridge.presetAllowed cannot run or complete any branch. The all literal sits
        // beside the name argument, and Brigadier prefers the literal when the input is exactly
        // all.
        return class_2170.method_9247("preset")
                .requires(PermissionsBridge::presetAllowed)
                .executes(LIST_COMMAND)
                .then(class_2170.method_9247("list").executes(LIST_COMMAND))
                .then(class_2170.method_9247("all")
                        .executes(LIST_COMMAND)
                        .then(class_2170.method_9247("on").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, "all", true))))
                        .then(class_2170.method_9247("off").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, "all", false))))
                        .then(class_2170.method_9247("reset").executes(ctx -> finish(ctx, configPath,
                                PresetManager.reset(configPath, "all")))))
                .then(class_2170.method_9244("name", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            // These are only hints: word() accepts any unquoted word, so an
                            // unknown name still reaches status and is reported there.
                            for (String n : PresetCatalog.names()) b.suggest(n);
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            PresetManager.PresetStatus st = PresetManager.status(name);
                            // An unknown name makes status return null; the error is sent and 0 is
                            // returned as the result count.
                            if (st == null) {
                                ctx.getSource().method_9213(
                                        class_2561.method_43470("Unknown preset: " + name));
                                return 0;
                            }
                            ctx.getSource().method_9226(() -> class_2561.method_43470(describe(st)), false);
                            return 1;
                        })
                        .then(class_2170.method_9247("on").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, nameArg(ctx), true))))
                        .then(class_2170.method_9247("off").executes(ctx -> finish(ctx, configPath,
                                PresetManager.toggle(configPath, nameArg(ctx), false))))
                        .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("key", StringArgumentType.word())
                                        .suggests((ctx, b) -> {
                                            // Keys are suggested but any word is accepted and
                                            // checked by setNumber. The integer(0) parser rejects
                                            // a negative value before the command runs.
                                            for (String k : PresetManager.numericKeys()) b.suggest(k);
                                            return b.buildFuture();
                                        })
                                        .then(class_2170.method_9244("value", IntegerArgumentType.integer(0))
                                                .executes(ctx -> finish(ctx, configPath,
                                                        PresetManager.setNumber(configPath, nameArg(ctx),
                                                                StringArgumentType.getString(ctx, "key"),
                                                                IntegerArgumentType.getInteger(ctx, "value")))))))
                        .then(class_2170.method_9247("add")
                                .then(idArg("block", configPath, false))
                                .then(idArg("tool", configPath, false)))
                        .then(class_2170.method_9247("remove")
                                .then(idArg("block", configPath, true))
                                .then(idArg("tool", configPath, true)))
                        .then(class_2170.method_9247("reset").executes(ctx -> finish(ctx, configPath,
                                PresetManager.reset(configPath, nameArg(ctx))))));
    }

    /** A block/tool literal ({@code "block"}/{@code "tool"}) with its argument holding namespaced ids. */
    private static LiteralArgumentBuilder<class_2168> idArg(
            String kind, Path configPath, boolean remove) {
        // string() accepts a quoted string or an unquoted word. Unquoted words only allow letters,
        // digits and _ - . +, so an id such as minecraft:stone must be typed in double quotes.
        RequiredArgumentBuilder<class_2168, String> arg =
                class_2170.method_9244("id", StringArgumentType.string());
        // Only removal gets suggestions, taken from the preset's current block or tool list; add
        // offers none.
        if (remove) {
            arg.suggests((ctx, b) -> {
                // The name argument is read from the partly parsed input; an unknown name yields
                // no suggestions.
                PresetManager.PresetStatus st = PresetManager.status(nameArg(ctx));
                if (st != null) {
                    for (String id : kind.equals("block") ? st.blocks() : st.tools()) b.suggest(id);
                }
                return b.buildFuture();
            });
        }
        // The same builder serves both literals; kind and the remove flag go to addRemoveId
        // unchanged, so "block" or "tool" selects the list there.
        return class_2170.method_9247(kind).then(arg.executes(ctx -> finish(ctx, configPath,
                PresetManager.addRemoveId(configPath, nameArg(ctx), kind,
                        StringArgumentType.getString(ctx, "id"), remove))));
    }

    private static String nameArg(CommandContext<class_2168> ctx) {
        return StringArgumentType.getString(ctx, "name");
    }

    /** Reports a mutation result; on success re-validates online players against new data. */
    private static int finish(CommandContext<class_2168> ctx, Path configPath,
                              PresetManager.PresetResult result) {
        // On failure the message is sent as an error, revalidation is skipped and 0 is returned.
        if (!result.ok()) {
            ctx.getSource().method_9213(class_2561.method_43470(result.message()));
            return 0;
        }
        // Revalidation reuses BeaconCache.onPlayerJoin for every player in every level. That
        // clears each player's grace and search cooldown and drops cached beacons that no longer
        // meet the Haste requirement.
        BeaconCache.revalidateOnlinePlayers(ctx.getSource().method_9211());
        ctx.getSource().method_9226(() -> class_2561.method_43470(result.message()), true);
        return 1;
    }

    /**
     * Renders the multi-line detail view: the comma-joined tool and block ids, then the four
     * numeric settings on one line.
     */
    private static String describe(PresetManager.PresetStatus st) {
        return st.name() + ": " + (st.enabled() ? "enabled" : "disabled")
                + "\n  tools: " + String.join(", ", st.tools())
                + "\n  blocks: " + String.join(", ", st.blocks())
                + "\n  efficiencyRequirement: " + st.efficiencyRequirement()
                + ", hasteRequirement: " + st.hasteRequirement()
                + ", hasteAmplifier: " + st.hasteAmplifier()
                + ", hasteDuration: " + st.hasteDuration();
    }
}
