// Stand-in for Minecraft's MenuType (Minecraft is served by no registry here).
package net.minecraft.world.inventory;

public class MenuType {
    public static final MenuType GENERIC_9x3 = new MenuType();
}
