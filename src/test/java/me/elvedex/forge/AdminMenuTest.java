/*
 * Drives the /tpaadmin menu through a server booted by StandIn, using console lines to join
 * players, grant op, run commands and click slots. The tests check the printed output and the
 * saved elvedex.json. Slots 10 and 11 start a chat prompt whose next line sets the value. Slots
 * 12, 14 and 22 change settings and redraw the menu. The three list screens select an entry on a
 * left click and preview it on a right click.
 */
package me.elvedex.forge;

import static me.elvedex.forge.StandIn.assertShows;
import static me.elvedex.forge.StandIn.file;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AdminMenuTest {
    @TempDir
    Path gameDir;

    @Test
    void expiryAndStillTimeAreTypedIntoChatAfterTheirClick() throws Exception {
        StandIn server = new StandIn(gameDir);
        // op gives Pam permission for /tpaadmin. Slot 10 is request expiry.
        server.run("join Pam", "op Pam", "Pam /tpaadmin");
        assertShows(server.run("click Pam 10"),
                "Pam < ElveDex > Type the request expiry in seconds.", "Pam < Example: 60 | Cancel: cancel");
        // A plain chat line from Pam is taken as the answer to the prompt, not sent as chat.
        assertShows(server.run("Pam 45"), "Pam < TPA expiry set to 45s.");
        assertShows(server.run("Pam /tpaadmin", "click Pam 11"), "Pam < ElveDex > Type how many seconds the player must stand still");
        assertShows(server.run("Pam 3"), "Pam < Still time set to 3s.");
        String saved = Files.readString(file(gameDir, "elvedex.json"));
        assertTrue(saved.contains("\"requestTimeout\": 45") && saved.contains("\"teleportDelay\": 3"), saved);
    }

    @Test
    void titlesAudienceAndReloadShowInTheMenu() throws Exception {
        StandIn server = new StandIn(gameDir);
        server.run("join Quin", "op Quin");
        // One click turns titles from on to OFF, and one click on slot 14 moves the sound audience
        // to nearby. Both show in the redrawn menu.
        assertShows(server.run("Quin /tpaadmin", "click Quin 12", "click Quin 14"),
                "[12] Titles (minecraft:name_tag) | State: OFF", "[14] Sound audience (minecraft:bell) | Current: nearby");
        Path config = file(gameDir, "elvedex.json");
        // The title is edited on disk, so it only shows if the reload on slot 22 reads the file
        // again and the menu is redrawn from it.
        Files.writeString(config, Files.readString(config).replace("ElveDex Admin", "Teleport Admin"));
        assertShows(server.run("click Quin 22"), "Quin < Configuration reloaded successfully!", "Quin sees menu: Teleport Admin");
    }

    @Test
    void eachListSelectsOnLeftClickAndPreviewsOnRightClick() throws Exception {
        StandIn server = new StandIn(gameDir);
        // Slot 13 opens the sound list.
        server.run("join Rex", "op Rex", "Rex /tpaadmin", "click Rex 13");
        // Slot 5 is the sixth sound row, the experience orb sound, and the redrawn list marks it
        // Selected.
        assertShows(server.run("click Rex 5"), "[5] Experience (minecraft:note_block) | Selected");
        // A right click on slot 6 only plays the firework sound to Rex and does not change the
        // selection.
        assertShows(server.run("click Rex 6 right"),
                "[server command] execute at Rex run playsound minecraft:entity.firework_rocket.launch master Rex");
        // Slot 26 is Back to the main menu, and 15 opens the particle list.
        server.run("click Rex 26", "click Rex 15");
        assertShows(server.run("click Rex 2"), "[2] Flame (minecraft:blaze_powder) | Selected");
        assertShows(server.run("click Rex 4 right"), "[server command] execute at Rex run particle minecraft:cloud");
        server.run("click Rex 26", "click Rex 16");
        assertShows(server.run("click Rex 4"), "[4] Star (minecraft:firework_rocket) | Selected");
        // Slot 1 in the animation list is burst. Its preview uses flame because flame was selected
        // as the particle just before.
        assertShows(server.run("click Rex 1 right"), "[server command] execute at Rex run particle minecraft:flame ~ ~1 ~");
        String saved = Files.readString(file(gameDir, "elvedex.json"));
        // The selections made by left click are saved to the file. The right-click previews are
        // not.
        assertTrue(saved.contains("minecraft:entity.experience_orb.pickup") && saved.contains("\"animation\": \"star\""), saved);
    }
}
