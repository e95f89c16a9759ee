/*
 * Covers TpaService rules beyond the ones shown by the command tests. These include the admin chat
 * prompt with its cancel, refusal and clamping, and a prompt that has run out of time. They also
 * include clamping and saving the timeout and still time, refusing bad sound or particle ids, and
 * the particle commands each animation sends. Some tests boot a server through StandIn and read
 * its output. Others build ConfigManager and TpaService directly on the temporary folder.
 */
package me.elvedex.forge;

import static me.elvedex.forge.StandIn.assertShows;
import static me.elvedex.forge.StandIn.file;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import me.elvedex.common.ConfigManager;
import me.elvedex.common.TpaConfig;
import me.elvedex.common.TpaService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The request refusals, auto-accept kinds, the countdown's movement check, denyAll and the admin
 * permission are shown by PlayerCommandsTest; these are the service's other rules.
 */
class TpaServiceTest {
    @TempDir
    Path gameDir;

    @Test
    void adminChatInputIsCancelledRefusedOrClampedWithTheRange() throws Exception {
        StandIn server = new StandIn(gameDir);
        server.run("join Uma", "op Uma");
        // The word cancel ends the prompt and changes nothing.
        assertShows(server.run("Uma /tpaadmin", "click Uma 10", "Uma cancel"), "Uma < Change cancelled.");
        assertShows(server.run("Uma /tpaadmin", "click Uma 10", "Uma soon"), "Uma < Invalid value. Type only a number of seconds");
        // 99999 is clamped to the still time's upper bound of 3600, and the admin is told about
        // the adjustment.
        assertShows(server.run("Uma /tpaadmin", "click Uma 11", "Uma 99999"),
                "Uma < Still time set to 3600s.", "Uma < The value was adjusted to the allowed range: 0-3600s.");
        String saved = Files.readString(file(gameDir, "elvedex.json"));
        // After the cancel and the refused input, the expiry is still its default of 60.
        assertTrue(saved.contains("\"requestTimeout\": 60") && saved.contains("\"teleportDelay\": 3600"), saved);
    }

    @Test
    void chatIsNotConsumedWithoutAPromptAndAnExpiredPromptChangesNothing() throws Exception {
        ConfigManager configManager = new ConfigManager(gameDir);
        TpaService service = new TpaService(configManager);
        UUID admin = UUID.randomUUID();
        // With no prompt pending, handleAdminChatInput returns false, so the chat line is not
        // consumed.
        assertFalse(service.handleAdminChatInput(admin, "45"));

        service.beginRequestTimeoutInput(admin);
        // Reflection reaches the private pending prompt and sets its start 60,001 ms back, just
        // over a minute, so the prompt counts as expired.
        Field inputs = TpaService.class.getDeclaredField("pendingAdminInputs");
        inputs.setAccessible(true);
        Object pending = ((Map<?, ?>) inputs.get(service)).get(admin);
        Field startedAt = pending.getClass().getDeclaredField("startedAt");
        startedAt.setAccessible(true);
        startedAt.setLong(pending, System.currentTimeMillis() - 60_001L);
        // The expired prompt still consumes the line but sets nothing. It is also removed, so the
        // next line is no longer consumed.
        assertTrue(service.handleAdminChatInput(admin, "45"));
        assertEquals(60, configManager.getConfig().requestTimeout);
        assertFalse(service.handleAdminChatInput(admin, "45"));
    }

    @Test
    void requestTimeoutAndStillTimeAreClampedAndSaved() {
        TpaService service = new TpaService(new ConfigManager(gameDir));
        // Each setter returns the clamped value: 2 becomes 5, -1 becomes 0, and 4000 becomes 3600
        // for both settings.
        assertEquals(5, service.setRequestTimeout(2));
        assertEquals(0, service.setTeleportDelay(-1));
        assertEquals(3600, service.setTeleportDelay(4000));
        assertEquals(3600, service.setRequestTimeout(4000));
        // A new ConfigManager reads the file, which shows the clamped values were saved.
        TpaConfig saved = new ConfigManager(gameDir).getConfig();
        assertEquals(3600, saved.requestTimeout);
        assertEquals(3600, saved.teleportDelay);
    }

    @Test
    void soundAndParticleChoicesKeepTheirValueWhenRefused() throws Exception {
        new StandIn(gameDir);
        TpaService service = new TpaService(new ConfigManager(gameDir));
        TpaConfig config = service.getConfigManager().getConfig();
        UUID admin = UUID.randomUUID();
        // An id that is not a valid sound is refused, and the default enderman sound stays.
        service.setTeleportSound(admin, "Not A Sound!");
        assertEquals("minecraft:entity.enderman.teleport", config.sounds.teleportSound);
        // "None", in any case, turns sounds off but keeps the last sound id for when they are
        // turned back on.
        service.setTeleportSound(admin, "None");
        assertFalse(config.sounds.enabled);
        assertEquals("minecraft:entity.enderman.teleport", config.sounds.teleportSound);

        // Surrounding spaces are trimmed, and a particle id with a bracketed option block is
        // accepted.
        service.setTeleportParticle(" minecraft:dust{color:[1.0,0.0,0.0],scale:1.0} ");
        assertEquals("minecraft:dust{color:[1.0,0.0,0.0],scale:1.0}", config.particles.teleportParticle);
        // A value containing a line break and one starting with a brace are both refused, so the
        // dust value stays.
        service.setTeleportParticle("minecraft:dust 1 0 0 1\nsay hi");
        service.setTeleportParticle("{color:1}");
        assertEquals("minecraft:dust{color:[1.0,0.0,0.0],scale:1.0}", config.particles.teleportParticle);
    }

    @Test
    void eachAnimationSendsItsShapeOfParticleCommands() throws Exception {
        // With the count set to 240, the per-command amounts below match 240 shared over the
        // commands, e.g. 240 / 16 = 15 for circle and 240 / 24 = 10 for spiral.
        StandIn server = new StandIn(gameDir, "{\"particles\": {\"count\": 240}}");
        server.run("join Vic", "op Vic", "Vic /tpaadmin", "click Vic 16");
        // The number of commands, then the offsets and amount of the first and the last one
        String[][] expected = {
                {"0", "", ""},
                {"1", "~ ~1 ~ 0.500000 0.500000 0.500000 0.100000 240", "~ ~1 ~ 0.500000 0.500000 0.500000 0.100000 240"},
                {"16", "~1.200000 ~0.1 ~0.000000 0 0.05 0 0.01 15", "~1.108655 ~0.1 ~-0.459220 0 0.05 0 0.01 15"},
                {"24", "~0.250000 ~0.050000 ~0.000000 0 0 0 0.01 10", "~1.112843 ~1.315000 ~-0.642500 0 0 0 0.01 10"},
                {"90", "~0.000000 ~0.08 ~-1.350000 0 0.02 0 0.01 3", "~-0.000000 ~0.08 ~-1.350000 0 0.02 0 0.01 3"},
                {"18", "~0.550000 ~0.9 ~0.000000 0.02 0.8 0.02 0.02 13", "~0.516831 ~0.9 ~-0.188111 0.02 0.8 0.02 0.02 13"},
                {"60", "~0.650000 ~0.050000 ~0.000000 0 0.02 0 0.01 4", "~1.283926 ~0.750000 ~-0.417173 0 0.02 0 0.01 4"}};
        // The slot is the animation's row: none, burst, circle, spiral, star, vanish, summon.
        // Previews use minecraft:portal, the default particle. Circle puts 16 points at radius
        // 1.2, the last at 15/16 of a turn: (1.108655, -0.459220).
        for (int slot = 0; slot < expected.length; slot++) {
            List<String> commands = server.run("click Vic " + slot + " right").lines()
                    .filter(line -> line.startsWith("[server command] execute at Vic run particle minecraft:portal "))
                    .map(line -> line.substring(line.indexOf("portal ") + 7)).collect(Collectors.toList());
            // none sends no commands, so both first and last are empty, matching the "0" row.
            String first = commands.isEmpty() ? "" : commands.get(0);
            String last = commands.isEmpty() ? "" : commands.get(commands.size() - 1);
            assertEquals(String.join(" | ", expected[slot]), commands.size() + " | " + first + " | " + last);
        }
    }

    @Test
    void theCountdownTitleTakesItsFirstColourAndEscapesItsText() throws Exception {
        TpaConfig config = new TpaConfig();
        config.teleportDelay = 1;
        // The title mixes formatting codes, a backslash, quotes and "/n". The expected JSON takes
        // red from the first colour code and escapes the backslash and the quotes. It turns "/n"
        // into a newline escape.
        config.titles.countdownTitle = "§l§cA\\B \"C\"/nD";
        StandIn server = new StandIn(gameDir, new Gson().toJson(config));
        server.run("join Wes", "join Xan");
        assertShows(server.run("Wes /tpa Xan", "Xan /tpaccept", "wait 0.5"),
                "[server command] title Wes title {\"text\":\"A\\\\B \\\"C\\\"\\nD\",\"color\":\"red\"}");
    }
}
