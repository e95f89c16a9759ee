/*
 * Registers the teleport-request commands on a Brigadier dispatcher and guards the admin commands.
 * Each handler first resolves the calling player and points the shared ForgePlatformAdapter at the
 * current server. It then delegates to TpaService and returns 1. Admin handlers must also pass
 * hasPermission, and when they fail they send the configured no-permission text and return 0.
 * hasPermission checks a configured name list, then permission levels and the op list, and finally
 * uses reflection for other permission method names.
 */
package me.elvedex.forge;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.lang.reflect.Method;

import me.elvedex.common.TpaAdminMenu;
import me.elvedex.common.TpaManager;
import me.elvedex.common.TpaService;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.players.NameAndId;

public class ForgeCommands {

    /**
     * In /tpa and /tphere, executes hangs on the target argument, so the bare command has no
     * executor and Brigadier reports it as incomplete. EntityArgument.getPlayer throws a command
     * exception when the selector finds no player, so the service is never called in that case.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, TpaService tpaService) {
        dispatcher.register(Commands.literal("tpa")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> {
                            // getPlayerOrException throws for any source that is not a player,
                            // such as the console, so nothing below runs for it. This
                            // resolve-then-refresh-adapter pattern repeats in every handler.
                            ServerPlayer sender = context.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(context, "target");
                            ((ForgePlatformAdapter) tpaService.getAdapter())
                                    .setServer(context.getSource().getServer());
                            tpaService.request(sender.getUUID(), target.getUUID());
                            return 1;
                        })));
        dispatcher.register(Commands.literal("tphere")
                .then(Commands.argument("target", EntityArgument.player())
                        .executes(context -> {
                            ServerPlayer sender = context.getSource().getPlayerOrException();
                            ServerPlayer target = EntityArgument.getPlayer(context, "target");
                            ((ForgePlatformAdapter) tpaService.getAdapter())
                                    .setServer(context.getSource().getServer());
                            tpaService.requestHere(sender.getUUID(), target.getUUID());
                            return 1;
                        })));
        // /tpaccept and /tpdeny take no argument, so the service decides which pending request
        // they act on.
        dispatcher.register(Commands.literal("tpaccept")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.accept(sender.getUUID());
                    return 1;
                }));
        dispatcher.register(Commands.literal("tpdeny")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.deny(sender.getUUID());
                    return 1;
                }));
        dispatcher.register(Commands.literal("tpatoggle")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.toggleTpa(sender.getUUID());
                    return 1;
                }));
        // tpacceptall, tpaacceptall and tphereacceptall differ by a letter or a prefix and call
        // three different toggles: toggleAutoAccept, toggleTpaAutoAccept and
        // toggleTpaHereAutoAccept.
        dispatcher.register(Commands.literal("tpacceptall")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.toggleAutoAccept(sender.getUUID());
                    return 1;
                }));
        dispatcher.register(Commands.literal("tpaacceptall")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.toggleTpaAutoAccept(sender.getUUID());
                    return 1;
                }));
        dispatcher.register(Commands.literal("tphereacceptall")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.toggleTpaHereAutoAccept(sender.getUUID());
                    return 1;
                }));
        dispatcher.register(Commands.literal("tpadenyall")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter())
                            .setServer(context.getSource().getServer());
                    tpaService.denyAll(sender.getUUID());
                    return 1;
                }));
        // Admin command: /tpaadmin, /tpaadmin timeout <giây>
        dispatcher.register(Commands.literal("tpaadmin")
                .then(Commands.literal("timeout")
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(5, 3600))
                                .executes(context -> {
                                    // IntegerArgumentType.integer(5, 3600) makes Brigadier reject
                                    // values outside 5 to 3600 while parsing. For example,
                                    // /tpaadmin timeout 2 fails before this body runs, so the
                                    // service only sees that range.
                                    ServerPlayer sender = context.getSource().getPlayerOrException();
                                    ((ForgePlatformAdapter) tpaService.getAdapter()).setServer(context.getSource().getServer());
                                    if (!hasPermission(context.getSource(), sender)) {
                                        sender.displayClientMessage(Component.literal(tpaService.getConfigManager().getConfig().messages.noPermission), false);
                                        return 0;
                                    }
                                    // The admin is shown the value that setRequestTimeout returns,
                                    // not the raw argument.
                                    int timeout = tpaService.setRequestTimeout(IntegerArgumentType.getInteger(context, "seconds"));
                                    sender.displayClientMessage(Component.literal(String.format(tpaService.getConfigManager().getConfig().messages.adminRequestTimeoutChanged, timeout)), false);
                                    return 1;
                                })))
                .executes(context -> {
                    // This executor is attached to the tpaadmin literal itself, so a bare
                    // /tpaadmin opens the admin menu, while /tpaadmin timeout without a number is
                    // incomplete.
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter()).setServer(context.getSource().getServer());
                    if (!hasPermission(context.getSource(), sender)) {
                        sender.displayClientMessage(Component.literal(tpaService.getConfigManager().getConfig().messages.noPermission), false);
                        return 0;
                    }
                    TpaAdminMenu.open(sender, tpaService);
                    return 1;
                }));
        // /tpareload — reload config
        dispatcher.register(Commands.literal("tpareload")
                .executes(context -> {
                    ServerPlayer sender = context.getSource().getPlayerOrException();
                    ((ForgePlatformAdapter) tpaService.getAdapter()).setServer(context.getSource().getServer());
                    if (!hasPermission(context.getSource(), sender)) {
                        sender.displayClientMessage(Component.literal(tpaService.getConfigManager().getConfig().messages.noPermission), false);
                        return 0;
                    }
                    tpaService.reloadConfig(sender.getUUID());
                    return 1;
                }));
    }

    /**
     * Returns true at the first check that passes, in this order: the player's name in
     * adminPlayers, a level-based permission set on the source or on the player at GAMEMASTERS or
     * higher, the server op list, reflective hasPermission, hasPermissions or hasPermissionLevel
     * with level 2, getProfilePermissions of at least 2, and a reflective isOp. Each check
     * swallows any Throwable, including linkage errors, so a failing check falls through. False
     * means every check failed.
     */
    private static boolean hasPermission(CommandSourceStack source, ServerPlayer player) {
        if (isConfiguredAdmin(player)) return true;

        try {
            if (source.permissions() instanceof LevelBasedPermissionSet p
                    && p.level().isEqualOrHigherThan(PermissionLevel.GAMEMASTERS)) return true;
        } catch (Throwable ignored) {}
        try {
            if (player.permissions() instanceof LevelBasedPermissionSet p
                    && p.level().isEqualOrHigherThan(PermissionLevel.GAMEMASTERS)) return true;
        } catch (Throwable ignored) {}
        try {
            if (source.getServer().getPlayerList()
                    .isOp(new NameAndId(player.getGameProfile()))) return true;
        } catch (Throwable ignored) {}

        // Reflective fallbacks for older permission APIs
        if (invokeBoolean(source, "hasPermission", new Class[]{int.class}, 2)) return true;
        if (invokeBoolean(source, "hasPermissions", new Class[]{int.class}, 2)) return true;
        if (invokeBoolean(source, "hasPermissionLevel", new Class[]{int.class}, 2)) return true;
        // invokeInt gives 0 when the method is missing or returns something that is not a Number,
        // and 0 is below 2, so a missing getProfilePermissions never grants access.
        if (invokeInt(source.getServer(), "getProfilePermissions", new Class[]{player.getGameProfile().getClass()}, player.getGameProfile()) >= 2) return true;
        // The parameter type is the profile's runtime class, so a method declared for a supertype
        // is missed by the exact getMethod lookup and found only by the hierarchy scan.
        return invokeBoolean(source.getServer().getPlayerList(), "isOp", new Class[]{player.getGameProfile().getClass()}, player.getGameProfile());
    }

    /**
     * Only an actual Boolean.TRUE counts. Null from a missing method, any other result and any
     * thrown error all give false.
     */
    private static boolean invokeBoolean(Object target, String method, Class<?>[] types, Object... args) {
        try { return Boolean.TRUE.equals(invokeCompatible(target, method, types, args)); } catch (Throwable ignored) { return false; }
    }

    /**
     * Any Number result is converted with intValue, so a Long of 4 gives 4. Null, non-numeric
     * results and errors give 0.
     */
    private static int invokeInt(Object target, String method, Class<?>[] types, Object... args) {
        try { Object result = invokeCompatible(target, method, types, args); return result instanceof Number ? ((Number) result).intValue() : 0; } catch (Throwable ignored) { return 0; }
    }

    /**
     * First tries a public method, declared or inherited, with exactly the preferred parameter
     * types. Only a NoSuchMethodException leads to a scan of declared methods, including
     * non-public ones, from the runtime class up through each superclass. The scan takes the first
     * method whose name matches and whose parameters accept the arguments, and getDeclaredMethods
     * has no fixed order among overloads. Other exceptions, such as ones thrown by the invoked
     * method, propagate. A null target or no match returns null.
     */
    private static Object invokeCompatible(Object target, String methodName, Class<?>[] preferredTypes, Object... args) throws Exception {
        if (target == null) return null;
        try {
            Method method = target.getClass().getMethod(methodName, preferredTypes);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (NoSuchMethodException ignored) {}

        Class<?> type = target.getClass();
        while (type != null) {
            for (Method method : type.getDeclaredMethods()) {
                if (methodName.equals(method.getName()) && parametersMatch(method.getParameterTypes(), args)) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }

    /**
     * The counts must be equal. A null argument is accepted for any parameter. Every other
     * argument's class must be assignable to the parameter type after primitives are wrapped, so
     * the argument 2, boxed as Integer, matches an int parameter.
     */
    private static boolean parametersMatch(Class<?>[] parameterTypes, Object[] args) {
        if (parameterTypes.length != args.length) return false;
        for (int i = 0; i < parameterTypes.length; i++) {
            if (args[i] == null) continue;
            Class<?> parameter = wrap(parameterTypes[i]);
            if (!parameter.isAssignableFrom(args[i].getClass())) return false;
        }
        return true;
    }

    /**
     * Needed because int.class.isAssignableFrom(Integer.class) is false, while reflective invoke
     * unboxes arguments itself. Non-primitive types, and void, come back unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == char.class) return Character.class;
        return type;
    }

    /**
     * Compares the scoreboard name with each configured entry ignoring case, so "steve" in the
     * list matches Steve. A null list or null entries are skipped, and any exception while reading
     * the config gives false.
     */
    private static boolean isConfiguredAdmin(ServerPlayer player) {
        try {
            String playerName = player.getScoreboardName();
            String[] admins = TpaManager.getInstance().getConfigManager().getConfig().adminPlayers;
            if (admins == null) return false;
            for (String admin : admins) {
                if (admin != null && admin.equalsIgnoreCase(playerName)) return true;
            }
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
