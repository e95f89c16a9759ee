// Stand-in for Minecraft's HoverEvent (Minecraft is served by no registry here).
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
