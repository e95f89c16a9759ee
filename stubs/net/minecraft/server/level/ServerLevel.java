// Stand-in for Minecraft's ServerLevel (Minecraft is served by no registry here): a dimension's id.
package net.minecraft.server.level;

public class ServerLevel {
    private final String dimension;

    public ServerLevel(String dimension) {
        this.dimension = dimension;
    }

    public String dimension() {
        return dimension;
    }
}
