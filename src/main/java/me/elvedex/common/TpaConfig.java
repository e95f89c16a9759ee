/*
 * Holds the teleport-request feature's settings and every player-facing text as plain public
 * fields with default values, grouped into nested classes for chat messages, sounds, particles,
 * countdown titles and menu labels. The top-level object creates each group when it is built.
 * Nothing here checks ranges or formats, so any value that is assigned is kept as it is. Many
 * strings are format patterns with %s or %d placeholders, and the caller has to supply the
 * matching arguments.
 */
package me.elvedex.common;

public class TpaConfig {
    /**
     * The default of 0 matches the admin prompt text, which calls 0 an instant teleport.
     */
    public int teleportDelay = 0;
    /**
     * If passed to TpaManager.isExpired, this is read as seconds, so 60 becomes a 60000 ms window.
     */
    public int requestTimeout = 60;

    /**
     * Starts as an empty array rather than null, so looping over it on a fresh instance finds no
     * entries instead of throwing.
     */
    public String[] adminPlayers = new String[0];

    /**
     * Each group is built eagerly, so a new TpaConfig never has a null group, but the fields are
     * public and not final, so a group can still be replaced or set to null later.
     */
    public Messages messages = new Messages();
    public Sounds sounds = new Sounds();
    public Particles particles = new Particles();
    public Titles titles = new Titles();
    public Menu menu = new Menu();

    /**
     * Chat texts. The § sequences are Minecraft legacy formatting codes: §a sets green, §c red, §l
     * bold, and §r resets the formatting partway through a line, as in requestReceived.
     */
    public static class Messages {
        /**
         * Has one %s placeholder; with String.format, leaving the argument out throws
         * MissingFormatArgumentException.
         */
        public String requestSent = "§a[ElveDex] TPA request sent to §f%s§a.";
        public String requestReceived = "§6§l[TPA REQUEST]§r §f%s §7wants to teleport §6TO YOU§7.";
        public String requestHereSent = "§b[ElveDex] TPHERE request sent to §f%s§b.";
        public String requestHereReceived = "§b§l[TPHERE REQUEST]§r §f%s §7wants §bYOU TO TELEPORT TO THEM§7.";
        public String acceptButton = "§a§l[ACCEPT]";
        public String denyButton = "§c§l[DENY]";
        public String hoverAccept = "§aAccept this teleport request";
        public String hoverDeny = "§cDeny this teleport request";
        public String alreadyPending = "§cYou already have a pending request to this player.";
        public String cannotTeleportToSelf = "§cYou cannot send a TPA request to yourself.";
        /**
         * %d takes an integer argument; with String.format, passing a non-integer such as a String
         * throws IllegalFormatConversionException.
         */
        public String teleporting = "§aTeleporting in %d seconds...";
        public String teleported = "§aTeleported!";
        public String autoAcceptEnabled = "§aAuto-accept for ALL teleport requests is now ENABLED.";
        public String autoAcceptDisabled = "§cAuto-accept for ALL teleport requests is now DISABLED.";
        public String tpaAutoAcceptEnabled = "§aAuto-accept for TPA requests is now ENABLED.";
        public String tpaAutoAcceptDisabled = "§cAuto-accept for TPA requests is now DISABLED.";
        public String tpaHereAutoAcceptEnabled = "§aAuto-accept for TPHERE requests is now ENABLED.";
        public String tpaHereAutoAcceptDisabled = "§cAuto-accept for TPHERE requests is now DISABLED.";
        public String tpaAutoAcceptedSender = "§a%s automatically accepted your TPA request.";
        public String tpaAutoAcceptedTarget = "§aAutomatically accepted TPA request from §f%s§a.";
        public String tpaHereAutoAcceptedSender = "§a%s automatically accepted your TPHERE request.";
        public String tpaHereAutoAcceptedTarget = "§aAutomatically accepted TPHERE request from §f%s§a.";
        public String tpaDisabledSelf = "§cIncoming TPA requests are now DISABLED.";
        public String tpaEnabledSelf = "§aIncoming TPA requests are now ENABLED.";
        public String tpaAllDenied = "§cAll pending requests denied and incoming TPA blocked.";
        public String playerTpaDisabled = "§cThat player has TPA disabled.";
        public String requestDenied = "§cTPA request denied.";
        /**
         * Takes one %s argument, while requestDenied takes none, so the two cannot share a
         * formatting call.
         */
        public String requestDeniedSender = "§c%s denied your TPA request.";
        public String noRequest = "§cYou have no pending TPA requests.";
        public String playerNotFound = "§cPlayer not found.";
        public String configReloaded = "§aConfiguration reloaded successfully!";
        public String noPermission = "§cYou do not have permission to use this command.";
        public String teleportCancelledMoved = "§cTeleport cancelled because you moved.";
        public String adminInputExpired = "§cThe input expired. Open /tpaadmin and try again.";
        public String adminInputCancelled = "§eChange cancelled.";
        /**
         * The sample input §f60 shown here matches the default requestTimeout.
         */
        public String adminInputInvalid = "§cInvalid value. Type only a number of seconds, for example: §f60";
        public String adminRequestTimeoutPrompt = "§6ElveDex §8> §eType the request expiry in seconds.";
        public String adminRequestTimeoutExample = "§7Example: §f60 §8| §7Cancel: §fcancel";
        public String adminTeleportDelayPrompt = "§6ElveDex §8> §eType how many seconds the player must stand still before teleporting.";
        public String adminTeleportDelayExample = "§7Use §f0§7 for instant teleport. Cancel: §fcancel";
        /**
         * %d is followed by a literal s, so an argument of 60 renders as 60s.
         */
        public String adminRequestTimeoutChanged = "§aTPA expiry set to §f%ds§a.";
        public String adminTeleportDelayChanged = "§aStill time set to §f%ds§a.";
        /**
         * Two %d placeholders, filled in order with the lower bound and then the upper bound; for
         * example, 5 and 300 render as 5-300s.
         */
        public String adminValueClamped = "§7The value was adjusted to the allowed range: §f%d-%ds§7.";
        public String noSoundSelected = "§7No sound selected.";
    }

    /**
     * Sound settings. The three sound fields hold namespaced identifiers in namespace:path form.
     */
    public static class Sounds {
        public boolean enabled = true;
        public String requestSound = "minecraft:block.note_block.chime";
        public String teleportSound = "minecraft:entity.enderman.teleport";
        public String countdownSound = "minecraft:block.note_block.hat";
        /**
         * A free-text label rather than an enum. The menu text names teleporter and nearby as the
         * two choices, and nearbyRadius sits beside them for the nearby case.
         */
        public String teleportAudience = "teleporter";
        public int nearbyRadius = 16;
        /**
         * A value of 1.0f for both volume and pitch is the neutral level in Minecraft sound
         * playback.
         */
        public float volume = 1.0f;
        public float pitch = 1.0f;
    }

    public static class Particles {
        /**
         * Master switch for this group, like the enabled flags in Sounds and Titles.
         */
        public boolean enabled = true;
        public String teleportParticle = "minecraft:portal";
        /**
         * Stored as a plain name. Menu has labels for None, Burst, Circle, Spiral, Star, Vanish
         * and Summon, and circle is the default here.
         */
        public String animation = "circle";
        public int count = 50;
    }

    public static class Titles {
        public boolean enabled = true;
        public String countdownTitle = "§aTeleporting";
        /**
         * Holds only a %d and a colour code, so it shows the bare number, for example §e3.
         */
        public String countdownSubtitle = "§e%d";
    }

    /**
     * Labels for the inventory menus. The four *Title fields have no § codes, while item names and
     * lore lines do.
     */
    public static class Menu {
        public String adminTitle = "ElveDex Admin";
        public String soundsTitle = "ElveDex Sounds";
        public String particlesTitle = "ElveDex Particles";
        public String animationsTitle = "ElveDex Animations";

        public String requestExpiryName = "§eRequest expiry";
        /**
         * Has the same default as stillTimeCurrent, but the two are separate fields, so each can
         * be reworded on its own.
         */
        public String requestExpiryCurrent = "§7Current: §f%ds";
        public String requestExpiryAction = "§8Click to type a new value in chat.";

        public String stillTimeName = "§6Still time";
        public String stillTimeCurrent = "§7Current: §f%ds";
        public String stillTimeInstant = "§80 means instant teleport.";
        public String stillTimeAction = "§8Click to type a new value in chat.";

        public String titlesName = "§bTitles";
        /**
         * Takes %s rather than %d because it is meant to be filled with the stateOn or stateOff
         * words.
         */
        public String titlesState = "§7State: §f%s";
        public String titlesAction = "§8Click to toggle countdown titles.";

        public String soundMenuName = "§eSound menu";
        public String soundState = "§7State: §f%s";
        public String soundSelected = "§7Selected: §f%s";
        public String soundAction = "§8Click to open sound list.";

        public String soundAudienceName = "§bSound audience";
        public String soundAudienceCurrent = "§7Current: §f%s";
        public String soundAudienceAction = "§8Click to switch teleporter/nearby.";

        public String particleTypeName = "§dParticle type";
        public String particleState = "§7State: §f%s";
        public String particleSelected = "§7Selected: §f%s";
        public String particleTypeAction = "§8Click to open particle list.";

        public String particleAnimationName = "§5Particle animation";
        public String particleAnimationAction = "§8Click to open animation list.";

        public String reloadName = "§aReload config";
        public String reloadLore = "§8Reloads elvedex.json from disk.";

        public String closeName = "§cClose";
        public String backName = "§aBack";

        public String selected = "§aSelected";
        public String notSelected = "§7Not selected";
        public String value = "§7Value: §f%s";
        public String effect = "§7Effect: §f%s";
        public String leftClickSelect = "§8Left click: select";
        public String rightClickPreview = "§8Right click: preview";
        /**
         * Plain words with no colour codes, so the line they are put into sets their colour, for
         * example §7State: §fON.
         */
        public String stateOn = "ON";
        public String stateOff = "OFF";
        public String none = "none";

        public String soundNoSound = "No sound";
        public String soundEndermanTeleport = "Enderman teleport";
        public String soundNoteChime = "Note chime";
        public String soundAmethystChime = "Amethyst chime";
        public String soundChorusTeleport = "Chorus teleport";
        public String soundExperience = "Experience";
        public String soundFirework = "Firework";
        public String soundBell = "Bell";

        public String particlePortal = "Portal";
        public String particleReversePortal = "Reverse portal";
        public String particleFlame = "Flame";
        public String particleSoulFlame = "Soul flame";
        public String particleCloud = "Cloud";
        public String particleSmoke = "Smoke";
        public String particleHappyVillager = "Happy villager";
        public String particleFirework = "Firework";
        public String particleEndRod = "End rod";
        public String particleTotem = "Totem";

        /**
         * Each animation has a pair of fields, a short name and a one-line description.
         */
        public String animationNone = "None";
        public String animationNoneDescription = "Disables teleport particles.";
        public String animationBurst = "Burst";
        public String animationBurstDescription = "A compact cloud around the teleport.";
        public String animationCircle = "Circle";
        public String animationCircleDescription = "A flat ritual circle on the ground.";
        public String animationSpiral = "Spiral";
        public String animationSpiralDescription = "A rising spiral around the player.";
        public String animationStar = "Star";
        public String animationStarDescription = "A five point summoning star.";
        public String animationVanish = "Vanish";
        public String animationVanishDescription = "Vertical fade-out columns.";
        public String animationSummon = "Summon";
        public String animationSummonDescription = "Stacked circles for a stronger effect.";
    }
}
