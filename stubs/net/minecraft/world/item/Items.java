// Stand-in for Minecraft's Items (Minecraft is served by no registry here): the items the admin
// menus show.
package net.minecraft.world.item;

public class Items {
    public static final Item ARROW = new Item("minecraft:arrow");
    public static final Item BARRIER = new Item("minecraft:barrier");
    public static final Item BELL = new Item("minecraft:bell");
    public static final Item BLAZE_POWDER = new Item("minecraft:blaze_powder");
    public static final Item BOOK = new Item("minecraft:book");
    public static final Item CLOCK = new Item("minecraft:clock");
    public static final Item ENDER_PEARL = new Item("minecraft:ender_pearl");
    public static final Item FIREWORK_ROCKET = new Item("minecraft:firework_rocket");
    public static final Item NAME_TAG = new Item("minecraft:name_tag");
    public static final Item NOTE_BLOCK = new Item("minecraft:note_block");
}
