// Stand-in for Minecraft's PermissionSet (Minecraft is served by no registry here).
package net.minecraft.server.permissions;

public interface PermissionSet {
}
