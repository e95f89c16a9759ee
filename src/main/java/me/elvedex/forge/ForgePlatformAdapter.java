/*
 * Implements the platform bridge on a Forge server. It looks players up by UUID on the current
 * MinecraftServer, sends plain or clickable chat, builds position keys, runs tasks and console
 * commands on the server, and moves players. A delayed teleport waits on a shared daemon scheduler
 * and is then queued back onto the server thread. Teleporting tries a chain of direct and
 * reflective calls and stops at the first that does not throw. Each interface method returns
 * early, or returns a fallback value, while no server is set.
 */
package me.elvedex.forge;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.elvedex.common.TpaConfig;
import me.elvedex.common.TpaManager;
import me.elvedex.common.bridge.PlatformAdapter;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ForgePlatformAdapter implements PlatformAdapter {
    /**
     * Replaced through setServer before each command delegation. A delayed teleport reads this
     * field when it fires, not when it was scheduled.
     */
    private MinecraftServer server;
    /**
     * One static daemon scheduler thread serves every delayed teleport from all adapter instances,
     * so it does not keep the JVM alive.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ElveDex-Teleport");
        thread.setDaemon(true);
        return thread;
    });

    public ForgePlatformAdapter(MinecraftServer server) {
        this.server = server;
    }

    public void setServer(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Read on every call rather than cached, so the texts follow whatever config the manager
     * currently holds.
     */
    private TpaConfig.Messages getMsgs() {
        return TpaManager.getInstance().getConfigManager().getConfig().messages;
    }

    @Override
    public void sendMessage(UUID playerUUID, String message) {
        if (server == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
        if (player != null) {
            safeSendMessage(player, Component.literal(normalizeLegacy(message)));
        }
    }

    /**
     * displayClientMessage with false puts the text in chat rather than the action bar. If it
     * throws, sendSystemMessage is tried, and a second failure is dropped, so sending a message
     * never raises.
     */
    private void safeSendMessage(ServerPlayer player, Component component) {
        try {
            player.displayClientMessage(component, false);
        } catch (Throwable ignored) {
            try {
                player.sendSystemMessage(component);
            } catch (Throwable ignored2) {
            }
        }
    }

    @Override
    public void sendRequestMessage(UUID targetUUID, String senderName) {
        sendInteractiveRequest(targetUUID, senderName, getMsgs().requestReceived, "/tpaccept", "/tpdeny");
    }

    @Override
    public void sendRequestHereMessage(UUID targetUUID, String senderName) {
        // Both request kinds offer the same /tpaccept and /tpdeny buttons; only the prompt text
        // differs.
        sendInteractiveRequest(targetUUID, senderName, getMsgs().requestHereReceived, "/tpaccept", "/tpdeny");
    }

    private void sendInteractiveRequest(UUID targetUUID, String senderName, String requestMsg, String acceptCmd, String denyCmd) {
        if (server == null) return;
        ServerPlayer target = server.getPlayerList().getPlayer(targetUUID);
        if (target == null) return;

        TpaConfig.Messages msgs = getMsgs();
        // The sender name is formatted in first, then escaped line breaks become real ones, then
        // colour codes are stripped because the styles supply the colour. With the prompt "%s
        // asks/nto come" and the sender Alex, the result is "Alex asks", a newline, then "to
        // come".
        String message = stripLegacy(normalizeLineBreaks(String.format(requestMsg, senderName)));
        // The trailing newline puts the buttons on their own line, where they are separated by two
        // spaces.
        MutableComponent root = Component.literal(message + "\n")
                .withStyle(ChatFormatting.YELLOW);

        MutableComponent btnAccept = Component.literal(stripLegacy(msgs.acceptButton))
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand(acceptCmd))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(stripLegacy(msgs.hoverAccept)))));

        MutableComponent btnDeny = Component.literal(stripLegacy(msgs.denyButton))
                .withStyle(style -> style.withColor(ChatFormatting.RED)
                        .withBold(true)
                        .withClickEvent(new ClickEvent.RunCommand(denyCmd))
                        .withHoverEvent(new HoverEvent.ShowText(Component.literal(stripLegacy(msgs.hoverDeny)))));

        root.append(btnAccept).append(Component.literal("  ")).append(btnDeny);
        safeSendMessage(target, root);
    }

    @Override
    public void teleport(UUID playerUUID, UUID targetUUID, int delay) {
        if (server == null) return;

        if (delay <= 0) {
            performTeleport(playerUUID, targetUUID);
        } else {
            SCHEDULER.schedule(() -> {
                server.execute(() -> performTeleport(playerUUID, targetUUID));
            }, delay, TimeUnit.SECONDS);
        }
    }

    @Override
    public String getPlayerName(UUID playerUUID) {
        if (server == null) return "Unknown";
        ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
        return player != null ? player.getScoreboardName() : "Unknown";
    }

    @Override
    public String getPositionKey(UUID playerUUID) {
        if (server == null) return "";
        ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
        if (player == null) return "";
        return String.format(Locale.US, "%s:%.2f:%.2f:%.2f", dimensionKey(player), player.getX(), player.getY(), player.getZ());
    }

    @Override
    public void executeOnServer(Runnable task) {
        if (server == null) return;
        server.execute(task);
    }

    /**
     * Both players are looked up again here, so nothing happens if either went offline during the
     * delay. Velocity is zeroed first, then each route is tried in order. The last route, the
     * connection's teleport, runs with no success check.
     */
    private void performTeleport(UUID playerUUID, UUID targetUUID) {
        ServerPlayer player = server.getPlayerList().getPlayer(playerUUID);
        ServerPlayer target = server.getPlayerList().getPlayer(targetUUID);

        if (player == null || target == null) return;

        try {
            player.setDeltaMovement(0.0D, 0.0D, 0.0D);
        } catch (Throwable ignored) {
        }

        // Try the available teleport APIs in turn until one succeeds
        if (tryTeleportWithLevel(player, target)) return;
        if (tryInvoke(player, "teleportTo", new Class[]{double.class, double.class, double.class},
                target.getX(), target.getY(), target.getZ())) return;
        if (tryInvoke(player, "moveTo", new Class[]{double.class, double.class, double.class, float.class, float.class},
                target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot())) return;

        try {
            Object connection = player.connection;
            connection.getClass().getMethod("teleport", double.class, double.class, double.class, float.class, float.class)
                    .invoke(connection, target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Gets the target's level from serverLevel() or, failing that, level(), then tries every
     * public teleportTo overload. A 7-parameter overload whose fifth parameter is a Set gets an
     * empty set between the position and the rotation. A 6-parameter overload gets the level,
     * position, yaw and pitch. An overload whose types don't fit throws and the scan goes on, so
     * false means no level was found or no overload succeeded.
     */
    private boolean tryTeleportWithLevel(ServerPlayer player, ServerPlayer target) {
        Object level = callNoArg(target, "serverLevel");
        if (level == null) level = callNoArg(target, "level");
        if (level == null) return false;

        for (Method method : player.getClass().getMethods()) {
            if (!"teleportTo".equals(method.getName())) continue;
            Class<?>[] types = method.getParameterTypes();
            try {
                if (types.length == 7 && Set.class.isAssignableFrom(types[4])) {
                    method.invoke(player, level, target.getX(), target.getY(), target.getZ(),
                            Collections.emptySet(), target.getYRot(), target.getXRot());
                    return true;
                }
                if (types.length == 6) {
                    method.invoke(player, level, target.getX(), target.getY(), target.getZ(), target.getYRot(), target.getXRot());
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return false;
    }

    private String dimensionKey(ServerPlayer player) {
        try {
            return String.valueOf(player.level().dimension());
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Finds only public methods that take no arguments. Any failure, including a missing method,
     * gives null.
     */
    private Object callNoArg(Object target, String name) {
        try {
            return target.getClass().getMethod(name).invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * True only when a public method with exactly these parameter types exists and returns without
     * throwing.
     */
    private boolean tryInvoke(Object target, String name, Class<?>[] types, Object... args) {
        try {
            target.getClass().getMethod(name, types).invoke(target, args);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void dispatchConsoleCommand(String command) {
        if (server == null) return;
        // Runs as the server's own command source with feedback suppressed.
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack().withSuppressedOutput(), command);
    }

    private String normalizeLegacy(String message) {
        // Turns the two-character sequence Â§ into §, and null into an empty string, so callers
        // never see null.
        return message == null ? "" : message.replace("Â§", "§");
    }

    private String normalizeLineBreaks(String message) {
        // Both an escaped backslash-n and a literal "/n" become newlines, so a "/n" anywhere in
        // the formatted text, even in a sender name, breaks the line.
        return message == null ? "" : message.replace("\\n", "\n").replace("/n", "\n");
    }

    private String stripLegacy(String message) {
        // Removes § plus one colour or format character, ignoring case, so "§aAccept" becomes
        // "Accept". A § followed by any other character is left in place.
        return normalizeLegacy(message).replaceAll("§[0-9A-FK-ORa-fk-or]", "");
    }
}
