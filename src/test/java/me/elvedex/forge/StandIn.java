package me.elvedex.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraftforge.standin.StandInServer;

/**
 * Boots the mod in the stand-in server, as the README's start command does, with the game folder
 * given, and keeps what the server prints.
 */
class StandIn {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final StandInServer server;

    StandIn(Path gameDir) throws Exception {
        server = new StandInServer(gameDir, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /**
     * Writes the mod's config file first, as an admin would before starting the server.
     */
    StandIn(Path gameDir, String configJson) throws Exception {
        this(withConfig(gameDir, configJson));
    }

    private static Path withConfig(Path gameDir, String configJson) throws Exception {
        Files.createDirectories(file(gameDir, ""));
        Files.writeString(file(gameDir, "elvedex.json"), configJson);
        return gameDir;
    }

    /**
     * Types the console lines in order and returns what the server printed meanwhile.
     */
    String run(String... lines) throws InterruptedException {
        int start = printed.size();
        for (String line : lines) {
            server.input(line);
        }
        byte[] all = printed.toByteArray();
        return new String(all, start, all.length - start, StandardCharsets.UTF_8);
    }

    static Path file(Path gameDir, String name) {
        return gameDir.resolve("config/elvedex").resolve(name);
    }

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static void assertShows(String output, String... expected) {
        for (String line : expected) {
            assertTrue(output.contains(line), () -> "expected \"" + line + "\" in:\n" + output);
        }
    }
}
