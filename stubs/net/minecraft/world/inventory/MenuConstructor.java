// Stand-in for Minecraft's MenuConstructor (Minecraft is served by no registry here).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    ChestMenu createMenu(int containerId, Inventory inventory, Player player);
}
