// Stand-in for Forge's ServerChatEvent (Forge is served by no registry here): a chat line as the
// player typed it.
package net.minecraftforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.bus.EventBus;

public class ServerChatEvent {
    public static final EventBus<ServerChatEvent> BUS = new EventBus<>();
    private final ServerPlayer player;
    private final String rawText;

    public ServerChatEvent(ServerPlayer player, String rawText) {
        this.player = player;
        this.rawText = rawText;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }
}
