// Stand-in for Minecraft's Player (Minecraft is served by no registry here): the menu it has open.
package net.minecraft.world.entity.player;

import net.minecraft.world.inventory.ChestMenu;

public abstract class Player {
    public ChestMenu containerMenu;
}
