// Stand-in for Minecraft's ChestMenu (Minecraft is served by no registry here): a chest's slots
// shown to a player.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu {
    private final SimpleContainer container;

    public ChestMenu(MenuType type, int containerId, Inventory inventory, SimpleContainer container, int rows) {
        this.container = container;
    }

    public SimpleContainer getContainer() {
        return container;
    }

    // As in the game, a click on a chest slot picks its item up out of the chest.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < container.getContainerSize()) {
            container.setItem(slotId, null);
        }
    }
}
