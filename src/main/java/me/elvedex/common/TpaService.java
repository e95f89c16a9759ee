/*
 * Runs player-to-player teleport requests (sending, accepting, denying, auto-accept and opt-out
 * toggles) and carries out each accepted teleport either at once or after a countdown that is
 * cancelled if the player moves. Sounds, titles and particle animations are issued as console
 * commands through the platform adapter. Admins can tune the timeout, delay, sounds, titles and
 * particles directly, or through a chat prompt: a begin method records a pending mode and
 * handleAdminChatInput consumes that player's next message. Shared state is the config from
 * ConfigManager, the TpaManager singleton that holds requests, player toggles and the adapter, one
 * static scheduler thread, and the per-player prompt map. Delayed work is only timed on the
 * scheduler thread; each task hands its body to executeOnServer before touching players.
 */
package me.elvedex.common;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import me.elvedex.common.bridge.PlatformAdapter;

public class TpaService {
    /**
     * One daemon thread is shared by every instance and only times work; each scheduled task
     * passes its body to executeOnServer. Being a daemon, it does not keep the JVM alive on
     * shutdown.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ElveDex-Scheduler");
        thread.setDaemon(true);
        return thread;
    });
    // How long an admin has to type a value into chat after starting an input prompt
    private static final long ADMIN_INPUT_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60L);
    // Minecraft resource location: optional namespace followed by a path
    private static final Pattern RESOURCE_LOCATION = Pattern.compile("(?:[a-z0-9_.-]+:)?[a-z0-9_./-]+");

    private final ConfigManager configManager;
    private final TpaManager tpaManager;
    /**
     * Keyed by admin UUID, so each admin has at most one open prompt; a second begin call replaces
     * the first and restarts its clock.
     */
    private final Map<UUID, PendingAdminInput> pendingAdminInputs = new ConcurrentHashMap<>();

    public TpaService(ConfigManager configManager) {
        this.configManager = configManager;
        // Requests, per-player toggles and the adapter all come from this shared singleton rather
        // than from state owned by this service.
        this.tpaManager = TpaManager.getInstance();
    }

    public PlatformAdapter getAdapter() {
        return tpaManager.getAdapter();
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public void request(UUID sender, UUID target) {
        processRequest(sender, target, false);
    }

    public void requestHere(UUID sender, UUID target) {
        processRequest(sender, target, true);
    }

    /**
     * Checks run in a fixed order: self-target, unknown target name, duplicate pending request,
     * target opted out, target auto-accepts. Only a request that passes all of them is stored.
     * Only the target's name is validated; the sender's name is used as returned.
     */
    private void processRequest(UUID sender, UUID target, boolean isHere) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || sender == null || target == null) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        if (sender.equals(target)) {
            adapter.sendMessage(sender, config.messages.cannotTeleportToSelf);
            return;
        }

        String targetName = adapter.getPlayerName(target);
        String senderName = adapter.getPlayerName(sender);

        if (isUnknown(targetName)) {
            adapter.sendMessage(sender, config.messages.playerNotFound);
            return;
        }

        // A zero or negative configured timeout is raised to 1 second, for example requestTimeout
        // 0 gives 1. cleanupExpired runs with the same value before the duplicate check.
        int timeout = Math.max(1, config.requestTimeout);
        tpaManager.cleanupExpired(timeout);

        if (tpaManager.isRequestPending(sender, target, timeout)) {
            adapter.sendMessage(sender, config.messages.alreadyPending);
            return;
        }

        if (tpaManager.isTpaDisabled(target)) {
            adapter.sendMessage(sender, config.messages.playerTpaDisabled);
            return;
        }

        // Auto-accept never stores a request; the teleport starts straight away, with the
        // configured delay floored at 0.
        if (tpaManager.isAutoAccept(target, isHere)) {
            notifyAutoAccepted(sender, target, isHere, config);
            teleportAccepted(sender, target, isHere, Math.max(0, config.teleportDelay));
            return;
        }

        tpaManager.sendRequest(sender, target, isHere);
        // The request sound goes to the target only, and only when sounds are enabled.
        playRequestEffects(target);

        // The sender's confirmation is formatted with the target's name. The target gets the
        // adapter's request message carrying the sender's name, and the here variant uses separate
        // texts.
        if (isHere) {
            adapter.sendMessage(sender, String.format(config.messages.requestHereSent, targetName));
            adapter.sendRequestHereMessage(target, senderName);
        } else {
            adapter.sendMessage(sender, String.format(config.messages.requestSent, targetName));
            adapter.sendRequestMessage(target, senderName);
        }
    }

    public void accept(UUID target) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || target == null) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        int timeout = Math.max(1, config.requestTimeout);
        // The newest request addressed to this player within the timeout is taken. It is removed
        // before the teleport starts, so a second accept finds nothing and cannot run it again.
        TpaManager.TpaRequest request = tpaManager.getLatestRequest(target, timeout);

        if (request == null) {
            adapter.sendMessage(target, config.messages.noRequest);
            return;
        }

        tpaManager.removeRequest(target, request.sender);
        teleportAccepted(request.sender, target, request.isHere, Math.max(0, config.teleportDelay));
    }

    private void teleportAccepted(UUID sender, UUID target, boolean isHere, int delay) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        // For a normal request the sender moves to the target; for a here request the target moves
        // to the sender. Example: A sends a here request to B, so B is the teleporter and A is the
        // destination anchor.
        UUID teleporter = isHere ? target : sender;
        UUID destinationAnchor = isHere ? sender : target;

        // Effects with sound play at the teleporter's starting spot, and effects without sound
        // play at the destination, both before the teleport itself.
        Runnable completeTeleport = () -> {
            playTeleportEffects(teleporter, teleporter, true);
            playTeleportEffects(destinationAnchor, teleporter, false);

            if (isHere) {
                adapter.teleport(target, sender, 0);
            } else {
                adapter.teleport(sender, target, 0);
            }

            // A quarter second later the teleporter's effects replay at the new position, with
            // sound, back on the server thread.
            SCHEDULER.schedule(() -> adapter.executeOnServer(() -> playTeleportEffects(teleporter, teleporter, true)), 250L, TimeUnit.MILLISECONDS);

            adapter.sendMessage(sender, config.messages.teleported);
            adapter.sendMessage(target, config.messages.teleported);
        };

        // With no delay the teleport is queued on the server at once. Otherwise only the
        // teleporter is watched during the countdown, since that is the player whose movement
        // matters.
        if (delay <= 0) {
            adapter.executeOnServer(completeTeleport);
            return;
        }

        startTeleportCountdown(teleporter, delay, () -> adapter.executeOnServer(completeTeleport));
    }

    private void notifyAutoAccepted(UUID sender, UUID target, boolean isHere, TpaConfig config) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            return;
        }

        String senderName = adapter.getPlayerName(sender);
        String targetName = adapter.getPlayerName(target);
        if (isHere) {
            adapter.sendMessage(sender, String.format(config.messages.tpaHereAutoAcceptedSender, targetName));
            adapter.sendMessage(target, String.format(config.messages.tpaHereAutoAcceptedTarget, senderName));
        } else {
            adapter.sendMessage(sender, String.format(config.messages.tpaAutoAcceptedSender, targetName));
            adapter.sendMessage(target, String.format(config.messages.tpaAutoAcceptedTarget, senderName));
        }
    }

    /**
     * For seconds = 3, ticks fire at 0s, 1s and 2s showing 3, 2 and 1, and the completion step
     * fires at 3s. The start position is captured once, and every tick compares against it. The
     * shared flag makes every later tick and the final step do nothing once a move has been seen.
     */
    private void startTeleportCountdown(UUID player, int seconds, Runnable onComplete) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            return;
        }

        String startPosition = adapter.getPositionKey(player);
        AtomicBoolean cancelled = new AtomicBoolean(false);

        for (int i = 0; i < seconds; i++) {
            final int remaining = seconds - i;
            SCHEDULER.schedule(() -> adapter.executeOnServer(() -> {
                if (cancelled.get()) {
                    return;
                }

                if (hasMoved(adapter, player, startPosition)) {
                    cancelled.set(true);
                    adapter.sendMessage(player, configManager.getConfig().messages.teleportCancelledMoved);
                    return;
                }

                adapter.sendMessage(player, String.format(configManager.getConfig().messages.teleporting, remaining));
                showCountdownTitle(player, remaining);
                playCountdownSound(player);
            }), i, TimeUnit.SECONDS);
        }

        // Movement is checked again here because the player may move between the last tick and
        // completion; with seconds = 0 this is the only check.
        SCHEDULER.schedule(() -> adapter.executeOnServer(() -> {
            if (cancelled.get()) {
                return;
            }

            if (hasMoved(adapter, player, startPosition)) {
                cancelled.set(true);
                adapter.sendMessage(player, configManager.getConfig().messages.teleportCancelledMoved);
                return;
            }

            onComplete.run();
        }), seconds, TimeUnit.SECONDS);
    }

    public void deny(UUID target) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || target == null) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        // Same lookup and removal as accept, but the sender is told who denied and no teleport
        // runs.
        TpaManager.TpaRequest request = tpaManager.getLatestRequest(target, Math.max(1, config.requestTimeout));
        if (request == null) {
            adapter.sendMessage(target, config.messages.noRequest);
            return;
        }

        tpaManager.removeRequest(target, request.sender);
        adapter.sendMessage(request.sender, String.format(config.messages.requestDeniedSender, adapter.getPlayerName(target)));
        adapter.sendMessage(target, config.messages.requestDenied);
    }

    public void reloadConfig(UUID player) {
        // The config reloads even when no adapter is ready; the confirmation is sent only when
        // there is both a player and an adapter.
        configManager.reloadConfig();
        if (player != null && getReadyAdapter() != null) {
            getReadyAdapter().sendMessage(player, configManager.getConfig().messages.configReloaded);
        }
    }

    public void toggleTpa(UUID player) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        // The returned flag is the new state and selects which message is sent.
        boolean disabled = tpaManager.toggleDisabled(player);
        adapter.sendMessage(player, disabled ? configManager.getConfig().messages.tpaDisabledSelf : configManager.getConfig().messages.tpaEnabledSelf);
    }

    public void toggleAutoAccept(UUID player) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        boolean auto = tpaManager.toggleAutoAccept(player);
        adapter.sendMessage(player, auto ? configManager.getConfig().messages.autoAcceptEnabled : configManager.getConfig().messages.autoAcceptDisabled);
    }

    public void toggleTpaAutoAccept(UUID player) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        boolean auto = tpaManager.toggleTpaAutoAccept(player);
        adapter.sendMessage(player, auto ? configManager.getConfig().messages.tpaAutoAcceptEnabled : configManager.getConfig().messages.tpaAutoAcceptDisabled);
    }

    public void toggleTpaHereAutoAccept(UUID player) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        boolean auto = tpaManager.toggleTpaHereAutoAccept(player);
        adapter.sendMessage(player, auto ? configManager.getConfig().messages.tpaHereAutoAcceptEnabled : configManager.getConfig().messages.tpaHereAutoAcceptDisabled);
    }

    public void denyAll(UUID player) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        // Besides clearing what is pending, the player is marked disabled, so later requests to
        // them get playerTpaDisabled until they toggle back.
        tpaManager.clearPendingRequests(player);
        tpaManager.setDisabled(player, true);
        adapter.sendMessage(player, configManager.getConfig().messages.tpaAllDenied);
    }

    public int adjustRequestTimeout(int deltaSeconds) {
        TpaConfig config = configManager.getConfig();
        // Only floored at 5 seconds; for example 10 plus a delta of -20 gives 5.
        config.requestTimeout = Math.max(5, config.requestTimeout + deltaSeconds);
        configManager.save();
        return config.requestTimeout;
    }

    public int setRequestTimeout(int seconds) {
        TpaConfig config = configManager.getConfig();
        // Clamped to 5..3600, so 2 becomes 5 and 9999 becomes 3600.
        config.requestTimeout = Math.max(5, Math.min(3600, seconds));
        configManager.save();
        return config.requestTimeout;
    }

    public void beginRequestTimeoutInput(UUID player) {
        if (player == null) {
            return;
        }

        // The player's next chat message is then routed through handleAdminChatInput as a
        // request-timeout value.
        pendingAdminInputs.put(player, new PendingAdminInput(AdminInputMode.REQUEST_TIMEOUT));
    }

    public void beginTeleportDelayInput(UUID player) {
        if (player == null) {
            return;
        }

        // Same prompt flow as the request timeout, but the answer is applied through
        // setTeleportDelay.
        pendingAdminInputs.put(player, new PendingAdminInput(AdminInputMode.TELEPORT_DELAY));
    }

    // Returns true when the chat message was consumed as an answer to a pending admin prompt
    public boolean handleAdminChatInput(UUID player, String message) {
        if (player == null || message == null) {
            return false;
        }

        PendingAdminInput pending = pendingAdminInputs.get(player);
        if (pending == null) {
            return false;
        }

        // The entry is removed before any check, so each prompt is answered once whether the reply
        // is expired, cancelled, invalid or accepted. Any further try needs a new begin call.
        pendingAdminInputs.remove(player);
        PlatformAdapter adapter = getReadyAdapter();
        String value = message.trim();

        // Expiry is only checked when a message arrives; the message is still consumed, and
        // nothing is changed.
        if (System.currentTimeMillis() - pending.startedAt > ADMIN_INPUT_TIMEOUT_MILLIS) {
            if (adapter != null) {
                adapter.sendMessage(player, configManager.getConfig().messages.adminInputExpired);
            }
            return true;
        }

        if ("cancel".equalsIgnoreCase(value) || "cancelar".equalsIgnoreCase(value)) {
            if (adapter != null) {
                adapter.sendMessage(player, configManager.getConfig().messages.adminInputCancelled);
            }
            return true;
        }

        try {
            int seconds = Integer.parseInt(value);
            // Both setters clamp and return the stored value, so a difference shows that the input
            // was clamped. Example: delay "-3" stores 0 and adds the range message with 0 and
            // 3600. The floors given here match the floors in the setters.
            int applied = pending.mode == AdminInputMode.TELEPORT_DELAY ? setTeleportDelay(seconds) : setRequestTimeout(seconds);
            if (adapter != null) {
                TpaConfig.Messages messages = configManager.getConfig().messages;
                String changed = pending.mode == AdminInputMode.TELEPORT_DELAY
                    ? messages.adminTeleportDelayChanged : messages.adminRequestTimeoutChanged;
                adapter.sendMessage(player, String.format(changed, applied));
                if (seconds != applied) {
                    int min = pending.mode == AdminInputMode.TELEPORT_DELAY ? 0 : 5;
                    adapter.sendMessage(player, String.format(messages.adminValueClamped, min, 3600));
                }
            }
        } catch (NumberFormatException ignored) {
            if (adapter != null) {
                adapter.sendMessage(player, configManager.getConfig().messages.adminInputInvalid);
            }
        }
        return true;
    }

    public int setTeleportDelay(int seconds) {
        TpaConfig config = configManager.getConfig();
        // Clamped to 0..3600; 0 makes teleportAccepted run without a countdown.
        config.teleportDelay = Math.max(0, Math.min(3600, seconds));
        configManager.save();
        return config.teleportDelay;
    }

    public boolean toggleTitles() {
        TpaConfig config = configManager.getConfig();
        config.titles.enabled = !config.titles.enabled;
        configManager.save();
        return config.titles.enabled;
    }

    public void setTeleportSound(UUID player, String sound) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null || player == null) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        // Null or "none" turns sounds off but leaves the stored teleport sound as it was. A name
        // that is not a resource location is ignored without any message.
        if (sound == null || "none".equalsIgnoreCase(sound)) {
            config.sounds.enabled = false;
            configManager.save();
            return;
        }

        if (!isResourceLocation(sound)) {
            return;
        }

        config.sounds.enabled = true;
        config.sounds.teleportSound = sound;
        configManager.save();
    }

    public void previewSound(UUID player, String sound) {
        PlatformAdapter adapter = getReadyAdapter();
        // A preview without a usable sound tells the player that none is selected, but only when
        // both adapter and player exist.
        if (adapter == null || player == null || sound == null || "none".equalsIgnoreCase(sound)) {
            if (adapter != null && player != null) {
                adapter.sendMessage(player, configManager.getConfig().messages.noSoundSelected);
            }
            return;
        }

        if (!isResourceLocation(sound)) {
            return;
        }

        String name = adapter.getPlayerName(player);
        if (isUnknown(name)) {
            return;
        }

        // Locale.US keeps a dot as the decimal separator in the %f values, which the command
        // parser needs; volume 1 prints as 1.000000.
        dispatchQuietly(String.format(Locale.US, "execute at %s run playsound %s master %s ~ ~ ~ %f %f",
            name, sound, name, configManager.getConfig().sounds.volume, configManager.getConfig().sounds.pitch));
    }

    public boolean toggleSounds() {
        TpaConfig config = configManager.getConfig();
        config.sounds.enabled = !config.sounds.enabled;
        configManager.save();
        return config.sounds.enabled;
    }

    public String cycleTeleportSoundAudience() {
        TpaConfig config = configManager.getConfig();
        // Switches between two values: "nearby" becomes "teleporter", and anything else, including
        // null, becomes "nearby".
        config.sounds.teleportAudience = "nearby".equalsIgnoreCase(config.sounds.teleportAudience) ? "teleporter" : "nearby";
        configManager.save();
        return config.sounds.teleportAudience;
    }

    public boolean toggleParticles() {
        TpaConfig config = configManager.getConfig();
        config.particles.enabled = !config.particles.enabled;
        configManager.save();
        return config.particles.enabled;
    }

    public void setTeleportParticle(String particle) {
        // The whole string is checked, not just its name; a valid particle also turns particles
        // back on.
        if (particle == null || particle.trim().isEmpty() || !isParticleSpec(particle)) {
            return;
        }

        TpaConfig config = configManager.getConfig();
        config.particles.teleportParticle = particle.trim();
        config.particles.enabled = true;
        configManager.save();
    }

    public void previewParticle(UUID player, String particle) {
        if (player == null || particle == null || particle.trim().isEmpty() || !isParticleSpec(particle)) {
            return;
        }

        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            return;
        }

        String name = adapter.getPlayerName(player);
        if (isUnknown(name)) {
            return;
        }

        // The preview works on a copy, so the live config is neither changed nor saved. A null or
        // "none" animation is replaced by burst so the preview still shows something.
        TpaConfig preview = copyParticlesConfig();
        preview.particles.enabled = true;
        preview.particles.teleportParticle = particle.trim();
        if (preview.particles.animation == null || "none".equalsIgnoreCase(preview.particles.animation)) {
            preview.particles.animation = "burst";
        }

        playParticleAnimation(name, preview);
    }

    public void previewParticleAnimation(UUID player, String animation) {
        if (player == null || animation == null || "none".equalsIgnoreCase(animation)) {
            return;
        }

        PlatformAdapter adapter = getReadyAdapter();
        if (adapter == null) {
            return;
        }

        String name = adapter.getPlayerName(player);
        if (isUnknown(name)) {
            return;
        }

        TpaConfig preview = copyParticlesConfig();
        preview.particles.enabled = true;
        // The name is not checked; an unrecognised animation falls through to the single burst
        // command in playParticleAnimation.
        preview.particles.animation = animation.trim();
        playParticleAnimation(name, preview);
    }

    public void setParticleAnimation(String animation) {
        TpaConfig config = configManager.getConfig();
        // "none" disables particles as well as storing the name. Any other text enables particles
        // and is stored trimmed, without being checked.
        if (animation == null || "none".equalsIgnoreCase(animation)) {
            config.particles.enabled = false;
            config.particles.animation = "none";
        } else {
            config.particles.enabled = true;
            config.particles.animation = animation.trim();
        }
        configManager.save();
    }

    public String cycleParticleAnimation() {
        TpaConfig config = configManager.getConfig();
        // Only burst, circle and spiral are cycled; star, vanish, summon, null or an unknown name
        // restart the cycle at burst.
        if ("burst".equalsIgnoreCase(config.particles.animation)) {
            config.particles.animation = "circle";
        } else if ("circle".equalsIgnoreCase(config.particles.animation)) {
            config.particles.animation = "spiral";
        } else {
            config.particles.animation = "burst";
        }
        configManager.save();
        return config.particles.animation;
    }

    private void playCountdownSound(UUID player) {
        TpaConfig config = configManager.getConfig();
        if (!config.sounds.enabled) {
            return;
        }

        String name = getReadyAdapter().getPlayerName(player);
        // The countdown sound plays to the counting player only, never to nearby players.
        dispatchQuietly(String.format(Locale.US, "execute at %s run playsound %s master %s ~ ~ ~ %f %f",
            name, config.sounds.countdownSound, name, config.sounds.volume, config.sounds.pitch));
    }

    private void showCountdownTitle(UUID player, int remaining) {
        TpaConfig config = configManager.getConfig();
        if (!config.titles.enabled) {
            return;
        }

        String name = getReadyAdapter().getPlayerName(player);
        if (isUnknown(name)) {
            return;
        }

        // The title and subtitle are sent as JSON text components. The times command sets fade-in
        // 0, stay 20 and fade-out 5 ticks before the texts are sent.
        String title = jsonText(config.titles.countdownTitle);
        String subtitle = jsonText(String.format(config.titles.countdownSubtitle, remaining));
        dispatchQuietly("title " + name + " times 0 20 5");
        dispatchQuietly("title " + name + " title " + title);
        dispatchQuietly("title " + name + " subtitle " + subtitle);
    }

    /**
     * Effects are positioned at the anchor. With the "nearby" audience the sound reaches everyone
     * near the anchor; otherwise it reaches only the teleporter.
     */
    private void playTeleportEffects(UUID anchor, UUID teleporter, boolean includeSound) {
        TpaConfig config = configManager.getConfig();
        PlatformAdapter adapter = getReadyAdapter();
        String anchorName = adapter.getPlayerName(anchor);
        String teleporterName = adapter.getPlayerName(teleporter);
        if (isUnknown(anchorName) || isUnknown(teleporterName)) {
            return;
        }

        if (includeSound && config.sounds.enabled) {
            dispatchQuietly(String.format(Locale.US, "execute at %s run playsound %s master %s ~ ~ ~ %f %f",
                anchorName, config.sounds.teleportSound, soundTarget(config, teleporterName), config.sounds.volume, config.sounds.pitch));
        }

        if (config.particles.enabled) {
            playParticleAnimation(anchorName, config);
        }
    }

    private void playRequestEffects(UUID player) {
        TpaConfig config = configManager.getConfig();
        if (!config.sounds.enabled) {
            return;
        }

        String name = getReadyAdapter().getPlayerName(player);
        dispatchQuietly(String.format(Locale.US, "execute at %s run playsound %s master %s ~ ~ ~ %f %f",
            name, config.sounds.requestSound, name, config.sounds.volume, config.sounds.pitch));
    }

    private String soundTarget(TpaConfig config, String teleporterName) {
        if ("nearby".equalsIgnoreCase(config.sounds.teleportAudience)) {
            return "@a[distance=.." + Math.max(1, config.sounds.nearbyRadius) + "]";
        }
        return teleporterName;
    }

    /**
     * Each shape divides count across its points with a floor of 1. Example: count 32 in a circle
     * puts 2 particles at each of 16 points, and count 10 puts 1 at each.
     */
    private void playParticleAnimation(String playerName, TpaConfig config) {
        if (!config.particles.enabled) {
            return;
        }

        String particle = config.particles.teleportParticle;
        String animation = config.particles.animation == null ? "burst" : config.particles.animation.toLowerCase(Locale.ROOT);
        int count = Math.max(1, config.particles.count);

        if ("none".equals(animation)) {
            return;
        }

        if ("circle".equals(animation)) {
            // 16 evenly spaced points on a ring of radius 1.2, just above the ground.
            for (int i = 0; i < 16; i++) {
                double angle = Math.PI * 2.0 * i / 16.0;
                double x = Math.cos(angle) * 1.2;
                double z = Math.sin(angle) * 1.2;
                dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~%f ~0.1 ~%f 0 0.05 0 0.01 %d",
                    playerName, particle, x, z, Math.max(1, count / 16)));
            }
            return;
        }

        if ("spiral".equals(animation)) {
            // The angle step is 2π/12, so 24 points make two full turns. The radius grows from
            // 0.25 to 1.285 and the height from 0.05 to 1.315.
            for (int i = 0; i < 24; i++) {
                double angle = Math.PI * 2.0 * i / 12.0;
                double radius = 0.25 + (i * 0.045);
                double x = Math.cos(angle) * radius;
                double z = Math.sin(angle) * radius;
                double y = 0.05 + (i * 0.055);
                dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~%f ~%f ~%f 0 0 0 0.01 %d",
                    playerName, particle, x, y, z, Math.max(1, count / 24)));
            }
            return;
        }

        if ("star".equals(animation)) {
            // Five outer tips at radius 1.35 alternate with inner corners at radius 0.5, offset by
            // π/5. Subtracting π/2 places the first tip on the negative z side. The shape is drawn
            // as 10 lines.
            for (int point = 0; point < 5; point++) {
                double outerAngle = (Math.PI * 2.0 * point / 5.0) - Math.PI / 2.0;
                double innerAngle = outerAngle + Math.PI / 5.0;
                drawParticleLine(playerName, particle, Math.cos(outerAngle) * 1.35, Math.sin(outerAngle) * 1.35,
                    Math.cos(innerAngle) * 0.5, Math.sin(innerAngle) * 0.5, count);
                double nextOuterAngle = (Math.PI * 2.0 * (point + 1) / 5.0) - Math.PI / 2.0;
                drawParticleLine(playerName, particle, Math.cos(innerAngle) * 0.5, Math.sin(innerAngle) * 0.5,
                    Math.cos(nextOuterAngle) * 1.35, Math.sin(nextOuterAngle) * 1.35, count);
            }
            return;
        }

        if ("vanish".equals(animation)) {
            // 18 points on a small ring at chest height, each with a tall vertical spread, forming
            // a column.
            for (int i = 0; i < 18; i++) {
                double angle = Math.PI * 2.0 * i / 18.0;
                double x = Math.cos(angle) * 0.55;
                double z = Math.sin(angle) * 0.55;
                dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~%f ~0.9 ~%f 0.02 0.8 0.02 0.02 %d",
                    playerName, particle, x, z, Math.max(1, count / 18)));
            }
            return;
        }

        if ("summon".equals(animation)) {
            // Three rings of 20 points each. Radius is 0.65, 1.0 and 1.35 and height is 0.05, 0.40
            // and 0.75, with count split across all 60 points.
            for (int layer = 0; layer < 3; layer++) {
                double radius = 0.65 + (layer * 0.35);
                double y = 0.05 + (layer * 0.35);
                for (int i = 0; i < 20; i++) {
                    double angle = Math.PI * 2.0 * i / 20.0;
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~%f ~%f ~%f 0 0.02 0 0.01 %d",
                        playerName, particle, x, y, z, Math.max(1, count / 60)));
                }
            }
            return;
        }

        // Burst, and any name not matched above, is a single cloud one block up with full count,
        // spread 0.5 and speed 0.1.
        dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~ ~1 ~ %f %f %f %f %d",
            playerName, particle, 0.5f, 0.5f, 0.5f, 0.1f, count));
    }

    /**
     * Nine points per line including both ends, each with count/80 particles (floor 1), so a star
     * costs 90 commands.
     */
    private void drawParticleLine(String playerName, String particle, double startX, double startZ, double endX, double endZ, int count) {
        int steps = 8;
        for (int i = 0; i <= steps; i++) {
            double progress = i / (double) steps;
            double x = startX + (endX - startX) * progress;
            double z = startZ + (endZ - startZ) * progress;
            dispatchQuietly(String.format(Locale.US, "execute at %s run particle %s ~%f ~0.08 ~%f 0 0.02 0 0.01 %d",
                playerName, particle, x, z, Math.max(1, count / 80)));
        }
    }

    private TpaConfig copyParticlesConfig() {
        TpaConfig source = configManager.getConfig();
        TpaConfig copy = new TpaConfig();
        copy.particles.enabled = source.particles.enabled;
        copy.particles.teleportParticle = source.particles.teleportParticle;
        copy.particles.animation = source.particles.animation;
        copy.particles.count = source.particles.count;
        return copy;
    }

    /**
     * Empty commands are dropped; anything else runs as a console command through the adapter.
     */
    private void dispatchQuietly(String command) {
        PlatformAdapter adapter = getReadyAdapter();
        if (adapter != null && command != null && command.length() > 0) {
            adapter.dispatchConsoleCommand(command);
        }
    }

    private PlatformAdapter getReadyAdapter() {
        return tpaManager.getAdapter();
    }

    private boolean isUnknown(String name) {
        // Null, empty or the literal "Unknown" in any case all count as no player.
        return name == null || name.length() == 0 || "Unknown".equalsIgnoreCase(name);
    }

    private boolean isResourceLocation(String value) {
        return value != null && RESOURCE_LOCATION.matcher(value).matches();
    }

    /**
     * The name part runs up to the first space, '{' or '['. It must be a resource location, and
     * the rest may hold particle options but no control characters. Example: "dust 1 0 0 1" checks
     * "dust".
     */
    private boolean isParticleSpec(String particle) {
        String trimmed = particle.trim();
        int end = 0;
        while (end < trimmed.length() && " {[".indexOf(trimmed.charAt(end)) < 0) {
            end++;
        }
        return isResourceLocation(trimmed.substring(0, end)) && trimmed.chars().noneMatch(Character::isISOControl);
    }

    private boolean hasMoved(PlatformAdapter adapter, UUID player, String startPosition) {
        // An empty start key means the position could not be read, so the countdown is never
        // cancelled. An empty current key likewise counts as not moved.
        if (startPosition == null || startPosition.length() == 0) {
            return false;
        }

        String currentPosition = adapter.getPositionKey(player);
        return currentPosition.length() > 0 && !startPosition.equals(currentPosition);
    }

    private String stripLegacy(String message) {
        // Removes each § followed by one color or format code character.
        return message == null ? "" : message.replaceAll("§[0-9A-FK-ORa-fk-or]", "");
    }

    private String jsonText(String message) {
        // The colour comes from the first colour code found, while the text has all codes removed;
        // for example "§l§cGo" gives red "Go".
        String normalized = normalizeLineBreaks(message);
        String color = legacyColor(normalized);
        return "{\"text\":\"" + json(stripLegacy(normalized)) + "\",\"color\":\"" + color + "\"}";
    }

    private String normalizeLineBreaks(String message) {
        // Both a literal backslash-n and "/n" become real line breaks, which json then writes as
        // an escaped \n.
        return message == null ? "" : message.replace("\\n", "\n").replace("/n", "\n");
    }

    private String json(String message) {
        // Backslashes are escaped first, so the backslashes added for quotes and newlines are not
        // doubled.
        return message == null ? "" : message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private String legacyColor(String message) {
        if (message == null) {
            return "white";
        }

        // Format codes such as §l or §r fall to the default branch and the scan goes on, so the
        // first real colour code wins.
        for (int i = 0; i + 1 < message.length(); i++) {
            if (message.charAt(i) != '§') {
                continue;
            }

            switch (Character.toLowerCase(message.charAt(i + 1))) {
                case '0': return "black";
                case '1': return "dark_blue";
                case '2': return "dark_green";
                case '3': return "dark_aqua";
                case '4': return "dark_red";
                case '5': return "dark_purple";
                case '6': return "gold";
                case '7': return "gray";
                case '8': return "dark_gray";
                case '9': return "blue";
                case 'a': return "green";
                case 'b': return "aqua";
                case 'c': return "red";
                case 'd': return "light_purple";
                case 'e': return "yellow";
                case 'f': return "white";
                default: break;
            }
        }

        return "white";
    }

    private enum AdminInputMode {
        REQUEST_TIMEOUT,
        TELEPORT_DELAY
    }

    private static class PendingAdminInput {
        final AdminInputMode mode;
        final long startedAt;

        /**
         * The clock starts when the prompt begins, and the 60-second limit is measured from that
         * moment.
         */
        PendingAdminInput(AdminInputMode mode) {
            this.mode = mode;
            this.startedAt = System.currentTimeMillis();
        }
    }
}
