// Stand-in for Minecraft's MinecraftServer (Minecraft is served by no registry here): the player
// list, the commands, and a server thread that runs the tasks handed to execute in order.
package net.minecraft.server;

import java.io.PrintStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    public final PrintStream console;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();

    public MinecraftServer(PrintStream console) {
        this.console = console;
        Thread thread = new Thread(this::runTasks, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void runTasks() {
        while (true) {
            try {
                tasks.take().run();
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                e.printStackTrace(console);
            }
        }
    }

    /**
     * Every task is queued, even one handed in from the server thread itself, which the game's
     * server runs at once instead.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, new LevelBasedPermissionSet(PermissionLevel.GAMEMASTERS));
    }
}
