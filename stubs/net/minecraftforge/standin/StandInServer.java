// Stand-in for the Minecraft server with Forge's mod loader (neither is served by any registry
// here): a console server that does their part for this mod and no more. It loads the mod named in
// META-INF/mods.toml, fires the start events, then runs one console input a line on the server
// thread, printing what players are shown, the server commands the mod sends, where teleported
// players stand and the menus they have open.
package net.minecraftforge.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

public class StandInServer {
    private static final String MOD_CLASS = "me.elvedex.forge.ElveDexForge";
    private final MinecraftServer server;
    private final ServerLevel overworld = new ServerLevel("minecraft:overworld");
    private final Map<UUID, String> shownMenus = new HashMap<>();

    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            standIn.input(line);
        }
        // Stopping exits the process at once, without the world saving and shutdown events that a
        // real server's stop command runs.
        System.exit(0);
    }

    public StandInServer(Path gameDir, PrintStream console) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        server = new MinecraftServer(console);
        Class<?> modClass = Class.forName(MOD_CLASS);
        // A real Forge loader finds mods by scanning jars and their mods.toml entries; here one
        // fixed class is constructed, and only the first modId in the file is checked against its
        // @Mod value.
        if (!modClass.getAnnotation(Mod.class).value().equals(modId())) {
            throw new IllegalStateException(MOD_CLASS + " is not the mod that mods.toml names");
        }
        modClass.getConstructor().newInstance();
        RegisterCommandsEvent.BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        ServerStartingEvent.BUS.post(new ServerStartingEvent(server));
        console.println("Server started in " + gameDir.toAbsolutePath());
    }

    private static String modId() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("/META-INF/mods.toml")) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return matcher.find() ? matcher.group(1) : "";
        }
    }

    /**
     * Runs one console line and returns once the server thread has also run what the line handed
     * to it without delay. "wait SECONDS" pauses the console while the server goes on.
     */
    public void input(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        if (words[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            return;
        }
        onServerThread(() -> handle(line.trim(), words));
        onServerThread(this::printMenus);
    }

    private void onServerThread(Runnable task) throws InterruptedException {
        FutureTask<Void> future = new FutureTask<>(task, null);
        server.execute(future);
        try {
            future.get();
        } catch (ExecutionException e) {
            server.console.println("Bad input: " + e.getCause());
        }
    }

    private void handle(String line, String[] words) {
        if (line.isEmpty()) {
            return;
        }
        if (words[0].equals("join")) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8));
            ServerPlayer player = new ServerPlayer(server, new GameProfile(uuid, words[1]), overworld);
            // Every joining player is placed at one fixed point in the overworld, not at the world
            // spawn as on a real server.
            player.setPos(0.5, 64, 0.5);
            server.getPlayerList().placeNewPlayer(player);
            server.console.println(words[1] + " joined the game");
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(words[words[0].matches("op|move|click") ? 1 : 0]);
        if (player == null) {
            server.console.println("No player is online for: " + line);
        } else if (words[0].equals("op")) {
            server.getPlayerList().op(new NameAndId(player.getGameProfile()));
        } else if (words[0].equals("move")) {
            player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        } else if (words[0].equals("click")) {
            boolean right = words.length > 3 && words[3].equals("right");
            player.containerMenu.clicked(Integer.parseInt(words[2]), right ? 1 : 0, ClickType.PICKUP, player);
        } else {
            String text = line.substring(words[0].length()).trim();
            if (text.startsWith("/")) {
                server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), text);
            } else {
                ServerChatEvent.BUS.post(new ServerChatEvent(player, text));
                // The line is printed whatever listeners did with the event, whereas on a real
                // Forge server a cancelled ServerChatEvent is not broadcast.
                server.console.println("<" + player.getScoreboardName() + "> " + text);
            }
        }
    }

    // Prints each open menu that is new or has changed since it was last printed.
    private void printMenus() {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String menu = player.containerMenu == null ? null : describe(player);
            if (menu != null && !menu.equals(shownMenus.get(player.getUUID()))) {
                server.console.print(menu);
            }
            shownMenus.put(player.getUUID(), menu);
        }
    }

    private String describe(ServerPlayer player) {
        StringBuilder out = new StringBuilder(player.getScoreboardName() + " sees menu: " + player.menuTitle + "\n");
        SimpleContainer container = player.containerMenu.getContainer();
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.getItem(slot);
            if (stack == null) {
                continue;
            }
            out.append("  [").append(slot).append("] ").append(stack.get(DataComponents.CUSTOM_NAME)).append(" (").append(stack.getItem()).append(')');
            stack.get(DataComponents.LORE).lines().forEach(lore -> out.append(" | ").append(lore));
            out.append('\n');
        }
        return out.toString();
    }
}
