// Stand-in for Minecraft's ClickEvent (Minecraft is served by no registry here).
package net.minecraft.network.chat;

public interface ClickEvent {
    record RunCommand(String command) implements ClickEvent {
    }
}
