/*
 * Drives the player commands and the config file through a server booted by StandIn, using console
 * lines, and checks what the server prints and writes. Each test boots its own server on a JUnit
 * temporary game folder, sometimes with a config or toggle file written beforehand. The tests
 * cover sending, accepting and denying tpa and tphere requests, and the countdown that moving
 * cancels. They also cover the toggle commands and their files, and the admin commands for op
 * players and for names listed in adminPlayers.
 */
package me.elvedex.forge;

import static me.elvedex.forge.StandIn.assertShows;
import static me.elvedex.forge.StandIn.file;
import static me.elvedex.forge.StandIn.uuid;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import me.elvedex.common.TpaConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerCommandsTest {
    @TempDir
    Path gameDir;

    @Test
    void configIsWrittenWithEveryDefaultAndAnEditIsReadAtTheNextStart() throws Exception {
        // Just booting the server, with no commands, writes the config file.
        new StandIn(gameDir);
        Path config = file(gameDir, "elvedex.json");
        String written = Files.readString(config);
        // The written file equals pretty-printed Gson output of a default TpaConfig, so every
        // default field is present.
        assertEquals(new GsonBuilder().setPrettyPrinting().create().toJson(new TpaConfig()), written);

        Files.writeString(config, written.replace("You have no pending TPA requests.", "Nothing to accept."));
        // A second server on the same folder reads the edited message.
        assertShows(new StandIn(gameDir).run("join Lia", "Lia /tpaccept"), "Lia < Nothing to accept.");

        // A slip in a hand edit leaves the file as it is at the next start, settings and all.
        String slip = written.replace("\"requestTimeout\": 60,", "\"requestTimeout\": 120");
        // The replacement also drops the comma after 120, so the file is no longer valid JSON.
        Files.writeString(config, slip);
        new StandIn(gameDir);
        assertEquals(slip, Files.readString(config));
    }

    @Test
    void tpaAndTphereSendTheRequestOrTheirRefusal() throws Exception {
        StandIn server = new StandIn(gameDir);
        server.run("join Ann", "join Ben", "join Cal");
        // The target sees clickable accept and deny buttons with hover texts. The request sound
        // plays at the target at volume 1 and pitch 1.
        assertShows(server.run("Ann /tpa Ben"),
                "Ann < [ElveDex] TPA request sent to Ben.",
                "Ben < [TPA REQUEST] Ann wants to teleport TO YOU.\n[ACCEPT] {click: /tpaccept} {hover: Accept this teleport request}"
                        + "  [DENY] {click: /tpdeny} {hover: Deny this teleport request}",
                "[server command] execute at Ben run playsound minecraft:block.note_block.chime master Ben ~ ~ ~ 1.000000 1.000000");
        assertShows(server.run("Ben /tphere Ann"),
                "Ben < [ElveDex] TPHERE request sent to Ann.",
                "Ann < [TPHERE REQUEST] Ben wants YOU TO TELEPORT TO THEM.\n[ACCEPT] {click: /tpaccept}");
        // A duplicate request, a request to oneself and an unknown name are each refused. After
        // Cal's /tpatoggle, a tphere to Cal is refused as well.
        assertShows(server.run("Ann /tpa Ben"), "Ann < You already have a pending request to this player.");
        assertShows(server.run("Ann /tpa Ann"), "Ann < You cannot send a TPA request to yourself.");
        assertShows(server.run("Ann /tpa Nobody"), "Ann < No player was found");
        server.run("Cal /tpatoggle");
        assertShows(server.run("Ann /tphere Cal"), "Ann < That player has TPA disabled.");
    }

    @Test
    void tpacceptMovesTheRequesterOrForTphereTheTarget() throws Exception {
        StandIn server = new StandIn(gameDir);
        server.run("join Cy", "join Dee", "move Dee 10 70 -5");
        // For a tpa, the requester Cy is moved to Dee's position 10 70 -5, with the sound played
        // at Cy and particles at Dee. Both players are told.
        assertShows(server.run("Cy /tpa Dee", "Dee /tpaccept"),
                "[server command] execute at Cy run playsound minecraft:entity.enderman.teleport master Cy",
                "Cy is now at 10.00 70.00 -5.00 in minecraft:overworld",
                "[server command] execute at Dee run particle minecraft:portal",
                "Cy < Teleported!", "Dee < Teleported!");
        server.run("move Cy 1 64 1");
        // For a tphere, the target Dee is the one moved, to Cy's new position 1 64 1.
        assertShows(server.run("Cy /tphere Dee", "Dee /tpaccept"), "Dee is now at 1.00 64.00 1.00 in minecraft:overworld");
        // Accepting used up the request, so a second /tpaccept finds nothing.
        assertShows(server.run("Dee /tpaccept"), "Dee < You have no pending TPA requests.");
    }

    @Test
    void stillTimeCountsDownWithTitlesAndMovingCancels() throws Exception {
        // A one-second still time is written before start, so accepting begins a countdown instead
        // of teleporting at once.
        StandIn server = new StandIn(gameDir, "{\"teleportDelay\": 1}");
        server.run("join Eve", "join Fay", "move Fay 5 64 5");
        // Waiting 2 s lets the countdown finish. During it a green title and a yellow subtitle
        // with the seconds are sent.
        assertShows(server.run("Eve /tpa Fay", "Fay /tpaccept", "wait 2"),
                "Eve < Teleporting in 1 seconds...",
                "[server command] title Eve title {\"text\":\"Teleporting\",\"color\":\"green\"}",
                "[server command] title Eve subtitle {\"text\":\"1\",\"color\":\"yellow\"}",
                "Eve is now at 5.00 64.00 5.00");
        // Eve moves during the countdown, so the teleport is cancelled and she is never moved.
        String cancelled = server.run("move Fay 9 64 9", "Eve /tpa Fay", "Fay /tpaccept", "move Eve 2 64 2", "wait 2");
        assertShows(cancelled, "Eve < Teleport cancelled because you moved.");
        assertFalse(cancelled.contains("Eve is now at"), cancelled);
    }

    @Test
    void tpdenyTellsBothOrThatNothingIsPending() throws Exception {
        StandIn server = new StandIn(gameDir);
        server.run("join Gus", "join Hal", "Gus /tpa Hal");
        // Denying tells both players, and the request is gone afterwards.
        assertShows(server.run("Hal /tpdeny"), "Gus < Hal denied your TPA request.", "Hal < TPA request denied.");
        assertShows(server.run("Hal /tpdeny"), "Hal < You have no pending TPA requests.");
    }

    @Test
    void togglesAreSaidKeptInTheirFilesAndAutoAcceptTeleportsAtOnce() throws Exception {
        Files.createDirectories(file(gameDir, ""));
        // Kim's offline-mode UUID is in auto_accept.txt before start, so Kim auto-accepts both
        // kinds from the first join.
        Files.writeString(file(gameDir, "auto_accept.txt"), uuid("Kim") + "\n");
        StandIn server = new StandIn(gameDir);
        server.run("join Ida", "join Jo", "join Kim");
        assertShows(server.run("Ida /tpaacceptall"), "Ida < Auto-accept for TPA requests is now ENABLED.");
        // Ida enabled auto-accept for tpa only. Jo's tpa is accepted at once, and the tphere below
        // is still only sent.
        assertShows(server.run("Jo /tpa Ida"),
                "Jo < Ida automatically accepted your TPA request.",
                "Ida < Automatically accepted TPA request from Jo.", "Jo is now at");
        assertShows(server.run("Jo /tphere Ida"), "Jo < [ElveDex] TPHERE request sent to Ida.");
        assertShows(server.run("Ida /tphereacceptall"), "Ida < Auto-accept for TPHERE requests is now ENABLED.");
        // /tpacceptall toggles, here on and then off. The per-kind files checked below still list
        // Ida afterwards.
        assertShows(server.run("Ida /tpacceptall", "Ida /tpacceptall"),
                "Ida < Auto-accept for ALL teleport requests is now ENABLED.",
                "Ida < Auto-accept for ALL teleport requests is now DISABLED.");
        assertShows(server.run("Jo /tpatoggle"), "Jo < Incoming TPA requests are now DISABLED.");
        // /tpadenyall denies all pending requests and disables incoming requests, so Ida joins Jo
        // in tpa_disabled.txt.
        assertShows(server.run("Ida /tpadenyall"), "Ida < All pending requests denied and incoming TPA blocked.");
        assertTrue(Files.readString(file(gameDir, "auto_accept_tpa.txt")).contains(uuid("Ida").toString()));
        assertTrue(Files.readString(file(gameDir, "auto_accept_here.txt")).contains(uuid("Ida").toString()));
        String disabled = Files.readString(file(gameDir, "tpa_disabled.txt"));
        assertTrue(disabled.contains(uuid("Jo").toString()) && disabled.contains(uuid("Ida").toString()), disabled);
        // Ida has incoming requests disabled but can still send them, and Kim's auto-accept moves
        // Kim at once.
        assertShows(server.run("Ida /tphere Kim"),
                "Ida < Kim automatically accepted your TPHERE request.", "Kim is now at");
    }

    @Test
    void adminCommandsWorkForOperatorsAndConfiguredAdminsOnly() throws Exception {
        // adminPlayers lists "MAYA" in capitals, and Maya is still let in, so the name match
        // ignores case.
        StandIn server = new StandIn(gameDir, "{\"adminPlayers\": [\"MAYA\"]}");
        server.run("join Maya", "join Ned", "join Oli", "op Oli");
        String refused = server.run("Ned /tpaadmin timeout 30", "Ned /tpareload", "Ned /tpaadmin");
        // With limit -1, split keeps a trailing empty piece, so the number of pieces minus one is
        // exactly the number of refusals: 3.
        assertEquals(3, refused.split("Ned < You do not have permission to use this command.", -1).length - 1, refused);
        assertShows(server.run("Maya /tpaadmin timeout 30"), "Maya < TPA expiry set to 30s.");
        // Oli is an op, but 4 is below the command's minimum of 5, so the argument parser refuses
        // it.
        assertShows(server.run("Oli /tpaadmin timeout 4"), "Oli < Integer must not be less than 5, found 4");
        Path config = file(gameDir, "elvedex.json");
        // The saved 30 is changed to 77 by hand, and /tpareload brings it into the reopened menu.
        Files.writeString(config, Files.readString(config).replace("\"requestTimeout\": 30", "\"requestTimeout\": 77"));
        assertShows(server.run("Oli /tpareload", "Oli /tpaadmin"),
                "Oli < Configuration reloaded successfully!", "Current: 77s");
    }
}
