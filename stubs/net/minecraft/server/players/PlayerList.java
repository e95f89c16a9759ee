// Stand-in for Minecraft's PlayerList (Minecraft is served by no registry here): the online players
// and the operators.
package net.minecraft.server.players;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();
    private final Set<UUID> operators = new HashSet<>();

    public void placeNewPlayer(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public Collection<ServerPlayer> getPlayers() {
        return players.values();
    }

    public ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.values().stream().filter(player -> player.getScoreboardName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /**
     * Only the id is recorded, while the game's op list also stores a permission level and saves
     * to ops.json.
     */
    public void op(NameAndId player) {
        operators.add(player.id());
    }

    public boolean isOp(NameAndId player) {
        return operators.contains(player.id());
    }
}
