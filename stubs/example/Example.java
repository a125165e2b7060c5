// The example: the host's part only (a stand-in server, not the real game). It builds one
// overworld with a full Haste beacon, a stone block and a miner, loads the mod from fabric.mod.json
// as Fabric does, and reads lines from standard input:
//   tick N   N ticks in which the player keeps mining the stone, then the player's Haste
//   idle N   N ticks without mining, then the player's Haste
//   a line ending in a Tab: the completions of what comes before the Tab
//   anything else: a command typed by the player (without the slash)
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1893;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2580;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class Example {
    public static void main(String[] args) throws Exception {
        class_3218 overworld = new class_3218(class_5321.method_29179(class_7924.field_41223, new class_2960("minecraft", "overworld")), 384);
        MinecraftServer server = new MinecraftServer(List.of(overworld));
        overworld.setBlock(new class_2338(0, 64, 0), class_2246.BEACON, new class_2580(4, class_1294.field_5917, class_1294.field_5917));
        class_2338 stone = new class_2338(3, 64, 0);
        overworld.setBlock(stone, class_2246.STONE, null);

        class_3222 player = new class_3222(overworld, UUID.randomUUID(), 2);
        player.setPos(2.5, 64, 0.5);
        class_1799 pickaxe = new class_1799(class_7923.field_41178.method_17966(new class_2960("minecraft", "diamond_pickaxe")).orElseThrow());
        pickaxe.enchant(class_1893.field_9131, 5);
        player.setMainHandItem(pickaxe);
        // Haste II, as the beacon gives it in the game.
        player.method_6092(new class_1293(class_1294.field_5917, 340, 1, true, true, true));

        try (var modJson = new InputStreamReader(Example.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Each main entry is read as a plain class name and built with its no-argument
            // constructor. Fabric Loader also accepts object entries with an adapter, and
            // Class::member references.
            for (JsonElement entrypoint : JsonParser.parseReader(modJson).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        }
        server.start();
        server.join(player);

        class_2168 source = new class_2168(server, player, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" ");
            if (words.length == 2 && words[1].matches("\\d+") && (words[0].equals("tick") || words[0].equals("idle"))) {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    if (words[0].equals("tick")) server.attack(player, stone);
                    server.tick();
                }
                class_1293 haste = player.method_6112(class_1294.field_5917);
                System.out.println(haste == null ? "Haste: none"
                        : "Haste: amplifier " + haste.method_5578() + ", " + haste.method_5584() + " ticks left");
            } else if (line.endsWith("\t")) {
                System.out.println(server.dispatcher.getCompletionSuggestions(line.substring(0, line.length() - 1), source).texts());
            } else if (!line.isBlank()) {
                server.runCommand(source, line.trim());
            }
        }
        server.stop();
    }
}
