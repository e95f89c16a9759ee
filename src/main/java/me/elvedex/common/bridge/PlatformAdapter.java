/*
 * Declares the operations the shared teleport-request logic needs from a server platform: chat
 * messages, player name and position lookups, delayed teleports, clickable request prompts,
 * server-thread tasks and console commands.
 */
package me.elvedex.common.bridge;

import java.util.UUID;

public interface PlatformAdapter {
    void sendMessage(UUID playerUUID, String message);
    void teleport(UUID playerUUID, UUID targetUUID, int delaySeconds);
    String getPlayerName(UUID playerUUID);
    String getPositionKey(UUID playerUUID);
    
    // Giao diện nút bấm
    void sendRequestMessage(UUID targetUUID, String senderName);
    void sendRequestHereMessage(UUID targetUUID, String senderName);

    void executeOnServer(Runnable task);
    void dispatchConsoleCommand(String command);
}
