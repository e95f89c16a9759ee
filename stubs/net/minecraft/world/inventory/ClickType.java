// Stand-in for Minecraft's ClickType (Minecraft is served by no registry here).
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP
}
