// Stand-in for Minecraft's player Inventory (Minecraft is served by no registry here).
package net.minecraft.world.entity.player;

public class Inventory {
}
