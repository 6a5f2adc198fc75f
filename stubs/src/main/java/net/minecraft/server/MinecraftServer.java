/*
 * Stands in for a dedicated server with a single level, driven line by line from standard input:
 * words such as join, use, break or tick play client actions and the passing of time, and any
 * other line runs as a console command, whereas a real server reads only commands from its console
 * and ticks by itself.
 */
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1548;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2358;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9892;

/**
 * Stand-in for Minecraft's dedicated server: one level, its players, and a console that reads
 * commands and the stand-in's words for what clients would do (see README) from standard input.
 */
public class MinecraftServer {

    private static final class_2338 SPAWN = new class_2338(0, 64, 0);

    private final Path worldPath;
    private final class_3218 overworld;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<String, class_3222> players = new HashMap<>();
    private final Set<String> operators = new HashSet<>();
    private final class_2168 console;

    private MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        class_5455 registryAccess = new class_5455(Map.of(class_7924.field_41254, class_7923.field_41175));
        this.overworld = new class_3218(new class_5321<>(class_2960.parse("dimension"), class_2960.parse("overworld")), registryAccess);
        this.console = new class_2168(null, position(SPAWN), this.overworld, 4, message -> System.out.println(message.getString()));
    }

    public Path method_27050(class_5218 resource) {
        return this.worldPath.resolve(resource.id()).normalize();
    }

    /**
     * Only the overworld exists here, so any other dimension key gives null, while a real server
     * also loads the nether and the end.
     */
    public class_3218 method_3847(class_5321<class_1937> dimension) {
        return this.overworld.method_27983().equals(dimension) ? this.overworld : null;
    }

    /** Starts the server on a world folder and runs console lines until "stop" or the end of input. */
    public static void run(Path worldPath) throws IOException {
        MinecraftServer server = new MinecraftServer(worldPath);
        CommandRegistrationCallback.EVENT.invoker().register(server.dispatcher, server.overworld.method_30349(), class_2170.class_5364.DEDICATED);
        // Of the lifecycle events, only SERVER_STARTED and SERVER_STOPPING fire in this stub;
        // Fabric also fires SERVER_STARTING before start and SERVER_STOPPED after stop.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            try {
                server.consoleLine(line.trim().split("\\s+"), line.trim());
            } catch (RuntimeException | InterruptedException exception) {
                System.out.println("Console error: " + exception.getMessage());
            }
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    private void consoleLine(String[] words, String line) throws InterruptedException {
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> this.players.put(words[1], new class_3222(words[1], words.length > 4 ? pos(words, 2) : SPAWN,
                    text -> System.out.println("[" + words[1] + "] " + text)));
            case "op" -> this.operators.add(player(words[1]).method_5477().getString());
            case "as" -> execute(line.split("\\s+", 3)[2], source(player(words[1])));
            case "give" -> player(words[1]).setMainHand(new class_1799(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "setblock" -> this.overworld.method_8652(pos(words, 1), block(words[4]), 3);
            case "use" -> {
                class_3222 player = player(words[1]);
                class_3965 hit = new class_3965(pos(words, 2), class_2350.valueOf(words[5].toUpperCase(Locale.ROOT)));
                player.setSneaking(words.length > 6 && words[6].equals("sneak"));
                player.gameMode.method_14262(player, this.overworld, player.method_6047(), class_1268.MAIN_HAND, hit);
                player.setSneaking(false);
            }
            case "break" -> player(words[1]).gameMode.destroyBlock(player(words[1]), this.overworld, pos(words, 2));
            case "put", "take" -> {
                class_1263 container = player(words[1]).openContainer();
                if (container == null) {
                    throw new IllegalArgumentException(words[1] + " has no container open");
                }
                move(container, item(words[2]), Integer.parseInt(words[3]), words[0].equals("put"));
            }
            case "close" -> player(words[1]).method_14247();
            case "explode" -> explode(pos(words, 1), Integer.parseInt(words[4]), words[5], words.length > 6 ? player(words[6]) : null);
            case "firetick" -> {
                class_2338 pos = pos(words, 1);
                class_2680 state = this.overworld.method_8320(pos);
                if (!(state.method_26204() instanceof class_2358 fire)) {
                    throw new IllegalArgumentException("No fire at " + pos.method_23854());
                }
                fire.method_9588(state, this.overworld, pos, new class_5819());
            }
            case "tick" -> {
                // Time moves only when the console says tick, and each tick fires only
                // END_SERVER_TICK, where a real server ticks every 50 ms on its own and also fires
                // START_SERVER_TICK.
                for (int tick = words.length > 1 ? Integer.parseInt(words[1]) : 1; tick > 0; tick--) {
                    Thread.sleep(50L);
                    ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
                }
            }
            case "block" -> {
                class_2338 pos = pos(words, 1);
                String contents = "";
                if (this.overworld.method_8321(pos) instanceof class_1263 container) {
                    StringBuilder items = new StringBuilder();
                    for (int slot = 0; slot < container.method_5439(); slot++) {
                        if (!container.method_5438(slot).method_7960()) {
                            items.append(items.length() == 0 ? "" : ", ").append(container.method_5438(slot));
                        }
                    }
                    contents = " holding [" + items + "]";
                }
                System.out.println(pos.method_23854() + ": " + this.overworld.method_8320(pos) + contents);
            }
            default -> execute(line, this.console);
        }
    }

    private void execute(String command, class_2168 source) {
        try {
            this.dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
        }
    }

    private class_2168 source(class_3222 player) {
        // Operators get level 2 here, whereas a dedicated server gives them its
        // op-permission-level setting, which defaults to 4.
        int permissionLevel = this.operators.contains(player.method_5477().getString()) ? 2 : 0;
        return new class_2168(player, position(player.method_24515()), this.overworld, permissionLevel, player::method_64398);
    }

    // TNT is lit by the player, if any; a creeper is its own indirect source, last hurt by the player.
    private void explode(class_2338 center, int radius, String kind, class_3222 player) {
        class_1297 source;
        class_1309 indirectSource;
        if (kind.equals("creeper")) {
            class_1548 creeper = new class_1548(center);
            creeper.setLastHurtByMob(player);
            source = creeper;
            indirectSource = creeper;
        } else {
            source = new class_1297(class_7923.field_41177.get("tnt"), UUID.randomUUID(), "Primed TNT", center);
            indirectSource = player;
        }
        new class_9892(this.overworld, source, indirectSource, position(center), radius).method_61737();
    }

    private static void move(class_1263 container, class_1792 item, int count, boolean put) {
        for (int slot = 0; slot < container.method_5439() && count > 0; slot++) {
            class_1799 stack = container.method_5438(slot);
            if (put && stack.method_7960()) {
                int moved = Math.min(count, item.maxStackSize());
                container.method_5447(slot, new class_1799(item, moved));
                count -= moved;
            } else if (!stack.method_7960() && stack.method_7909() == item) {
                int moved = Math.min(count, put ? stack.method_7914() - stack.method_7947() : stack.method_7947());
                stack.method_7933(put ? moved : -moved);
                count -= moved;
                if (stack.method_7960()) {
                    container.method_5447(slot, class_1799.field_8037);
                }
            }
        }
        container.method_5431();
    }

    private class_3222 player(String name) {
        class_3222 player = this.players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    private static class_1792 item(String id) {
        class_1792 item = class_7923.field_41178.get(id);
        if (item == null) {
            throw new IllegalArgumentException("Unknown item " + id);
        }
        return item;
    }

    private static class_2680 block(String id) {
        class_2248 block = class_7923.field_41175.get(id);
        if (block == null) {
            throw new IllegalArgumentException("Unknown block " + id);
        }
        return block.method_9564();
    }

    private static class_2338 pos(String[] words, int start) {
        return new class_2338(Integer.parseInt(words[start]), Integer.parseInt(words[start + 1]), Integer.parseInt(words[start + 2]));
    }

    private static class_243 position(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }
}
