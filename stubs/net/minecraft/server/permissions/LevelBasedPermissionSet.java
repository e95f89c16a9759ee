// Stand-in for Minecraft's LevelBasedPermissionSet (Minecraft is served by no registry here).
package net.minecraft.server.permissions;

public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
}
