/*
 * Tests how ConfigManager reads elvedex.json from a JUnit temporary folder. Each case writes raw
 * JSON, builds a new ConfigManager and checks the result. The cases cover falling back to
 * defaults, filling absent or null values, and resetting out-of-range numbers.
 */
package me.elvedex.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigManagerTest {
    @TempDir
    Path dir;

    private TpaConfig load(String json) throws Exception {
        // Every call overwrites the same file, and the new ConfigManager reads it while it is
        // constructed.
        Files.writeString(dir.resolve("elvedex.json"), json);
        return new ConfigManager(dir).getConfig();
    }

    @Test
    void aFileThatIsNoJsonObjectFallsBackToTheDefaultsAndOnlyANullOneIsRewritten() throws Exception {
        // An array falls back to the defaults (request timeout 60) but leaves the file untouched.
        // A literal null also falls back, and the file is then rewritten as the pretty-printed
        // defaults.
        assertEquals(60, load("[1, 2]").requestTimeout);
        assertEquals("[1, 2]", Files.readString(dir.resolve("elvedex.json")));
        assertEquals(60, load("null").requestTimeout);
        assertEquals(new GsonBuilder().setPrettyPrinting().create().toJson(new TpaConfig()), Files.readString(dir.resolve("elvedex.json")));
    }

    @Test
    void anAbsentEnabledFlagTakesItsDefaultWhileAPresentFalseStays() throws Exception {
        // The sounds section is present but has no enabled key, so enabled keeps its default of
        // true. Particles sets false explicitly, and false is kept.
        TpaConfig config = load("{\"sounds\": {\"volume\": 0.5}, \"particles\": {\"enabled\": false}}");
        assertTrue(config.sounds.enabled);
        assertFalse(config.particles.enabled);
    }

    @Test
    void outOfRangeNumbersGoBackToTheirDefaults() throws Exception {
        // Each of these values is outside its range, and each is replaced by its default: 60, 0,
        // 16 and 50.
        TpaConfig config = load("{\"requestTimeout\": 0, \"teleportDelay\": -1, \"sounds\": {\"nearbyRadius\": 0}, \"particles\": {\"count\": 0}}");
        assertEquals(60, config.requestTimeout);
        assertEquals(0, config.teleportDelay);
        assertEquals(16, config.sounds.nearbyRadius);
        assertEquals(50, config.particles.count);
    }

    @Test
    void aNullSectionOrMessageIsFilledInAndSaved() throws Exception {
        // A null message and a null particles section are each replaced by their defaults, while
        // the set message is kept. The rewritten file then contains the filled-in key.
        TpaConfig config = load("{\"messages\": {\"noRequest\": \"Nothing here.\", \"teleported\": null}, \"particles\": null}");
        assertEquals("Nothing here.", config.messages.noRequest);
        assertEquals(new TpaConfig().messages.teleported, config.messages.teleported);
        assertEquals("minecraft:portal", config.particles.teleportParticle);
        assertTrue(Files.readString(dir.resolve("elvedex.json")).contains("\"teleported\""));
    }
}
