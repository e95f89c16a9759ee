// Stand-in for Minecraft's chat Component (Minecraft is served by no registry here).
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
