// Stand-in for Minecraft's Item (Minecraft is served by no registry here): an item's id.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
