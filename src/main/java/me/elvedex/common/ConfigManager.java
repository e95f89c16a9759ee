/*
 * Reads a TpaConfig from elvedex.json in the given directory with Gson, repairs it and writes it
 * back. The constructor creates the directory and calls load. If the file is missing, load writes
 * defaults. Otherwise it parses the file, lets normalize replace null sections and invalid numbers
 * with values from a fresh TpaConfig, and saves the result. If parsing fails, defaults are used in
 * memory and the file is left unwritten.
 */
package me.elvedex.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final File configFile;
    private TpaConfig config;

    public ConfigManager(Path configDir) {
        if (!configDir.toFile().exists()) {
            configDir.toFile().mkdirs();
        }
        this.configFile = configDir.resolve("elvedex.json").toFile();
        load();
    }

    public void load() {
        // A first run writes a complete default file, so the user has every key to edit.
        if (!configFile.exists()) {
            this.config = new TpaConfig();
            save();
            return;
        }
        // Stays null when the file is not a JSON object, so normalize resets
        // every enabled flag to its default.
        JsonObject raw = null;
        try (FileReader reader = new FileReader(configFile)) {
            JsonElement parsed = JsonParser.parseReader(reader);
            if (parsed != null && parsed.isJsonObject()) {
                raw = parsed.getAsJsonObject();
            }
            // For a JSON null document, fromJson gives null, and normalize then builds a fresh
            // config.
            this.config = GSON.fromJson(parsed, TpaConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
            this.config = new TpaConfig();
            // The unreadable file is kept for the user to mend, and the defaults serve until then.
            return;
        }
        // The save afterwards writes any filled-in defaults back into the file.
        normalize(raw);
        save();
    }

    public void save() {
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This covers a config that is still null, for instance if load has not yet assigned one.
     */
    public TpaConfig getConfig() {
        if (config == null) {
            config = new TpaConfig();
            normalize(null);
        }
        return config;
    }

    public void reloadConfig() {
        load();
    }

    private void normalize() {
        normalize(null);
    }

    private void normalize(JsonObject raw) {
        if (config == null) {
            config = new TpaConfig();
        }
        TpaConfig defaults = new TpaConfig();
        // Timeout must be positive, but a delay of zero is kept: a delay of 0 stays as it is,
        // while -1 is reset to the default.
        if (config.requestTimeout <= 0) config.requestTimeout = defaults.requestTimeout;
        if (config.teleportDelay < 0) config.teleportDelay = defaults.teleportDelay;
        if (config.adminPlayers == null) config.adminPlayers = defaults.adminPlayers;
        if (config.messages == null) config.messages = defaults.messages;
        if (config.sounds == null) config.sounds = defaults.sounds;
        if (config.particles == null) config.particles = defaults.particles;
        if (config.titles == null) config.titles = defaults.titles;
        if (config.menu == null) config.menu = defaults.menu;
        // These calls run after the null checks, so every section exists. Primitive fields come
        // back boxed and never null, so only object fields such as strings are filled.
        fillMissing(config.messages, defaults.messages);
        fillMissing(config.sounds, defaults.sounds);
        fillMissing(config.particles, defaults.particles);
        fillMissing(config.titles, defaults.titles);
        fillMissing(config.menu, defaults.menu);
        // A flag absent from the file would otherwise read as false, so fall back to the default
        if (!has(raw, "sounds", "enabled")) config.sounds.enabled = defaults.sounds.enabled;
        if (!has(raw, "particles", "enabled")) config.particles.enabled = defaults.particles.enabled;
        if (!has(raw, "titles", "enabled")) config.titles.enabled = defaults.titles.enabled;
        // This check covers both a zero radius left by an absent key and an explicit negative
        // value.
        if (config.sounds.nearbyRadius <= 0) config.sounds.nearbyRadius = defaults.sounds.nearbyRadius;
        if (config.particles.count <= 0) config.particles.count = defaults.particles.count;
    }

    private boolean has(JsonObject root, String objectName, String fieldName) {
        // Given {"sounds": true}, the value is not an object, so this yields false and the default
        // flag applies.
        return root != null && root.has(objectName) && root.get(objectName).isJsonObject() && root.getAsJsonObject(objectName).has(fieldName);
    }

    // Copies each null public field of target from defaults
    private void fillMissing(Object target, Object defaults) {
        if (target == null || defaults == null) return;
        // getFields lists only public fields. Any field that cannot be read or set is skipped
        // silently, so the rest are still filled.
        for (Field field : target.getClass().getFields()) {
            try {
                Object value = field.get(target);
                if (value == null) {
                    field.set(target, field.get(defaults));
                }
            } catch (Exception ignored) {
            }
        }
    }
}
