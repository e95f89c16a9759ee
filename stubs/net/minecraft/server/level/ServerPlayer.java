// Stand-in for Minecraft's ServerPlayer (Minecraft is served by no registry here): a player's
// profile, place and open menu. What the player is shown is printed to the server console.
package net.minecraft.server.level;

import java.util.Locale;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    // The network connection is not stood in for.
    public Object connection;
    // The title of the open menu, which the game sends with it to the client.
    public Component menuTitle;
    private final MinecraftServer server;
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, GameProfile profile, ServerLevel level) {
        this.server = server;
        this.profile = profile;
        this.level = level;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public String getScoreboardName() {
        return profile.name();
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public PermissionSet permissions() {
        boolean op = server.getPlayerList().isOp(new NameAndId(profile));
        return new LevelBasedPermissionSet(op ? PermissionLevel.GAMEMASTERS : PermissionLevel.ALL);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissions());
    }

    /**
     * The overlay flag is ignored here, while in the game true shows the message above the hotbar
     * instead of in chat.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        server.console.println(getScoreboardName() + " < " + message);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public ServerLevel level() {
        return level;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // The stand-in has no motion to reset.
    public void setDeltaMovement(double x, double y, double z) {
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        this.level = level;
        this.yRot = yRot;
        this.xRot = xRot;
        setPos(x, y, z);
        server.console.println(String.format(Locale.US, "%s is now at %.2f %.2f %.2f in %s", getScoreboardName(), x, y, z, level.dimension()));
    }

    public void openMenu(SimpleMenuProvider provider) {
        // Ids here count up without end, while the game's counter wraps from 100 back to 1.
        containerMenu = provider.createMenu(++containerCounter, inventory, this);
        menuTitle = provider.getDisplayName();
    }

    public void closeContainer() {
        // The stub leaves no menu open (null), while the game falls back to the player's own
        // inventory menu.
        containerMenu = null;
        menuTitle = null;
    }
}
