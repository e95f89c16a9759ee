// Stand-in for Minecraft's PermissionLevel (Minecraft is served by no registry here): players are
// at ALL, operators at GAMEMASTERS.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL, GAMEMASTERS;

    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return compareTo(other) >= 0;
    }
}
