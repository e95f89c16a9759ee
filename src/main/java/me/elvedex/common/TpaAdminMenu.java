/*
 * Builds the chest menus behind /tpaadmin and turns clicks on them into TpaService calls. Each
 * draw makes a new Screen, fills slots with named items whose lore is formatted from the current
 * config, and ties each slot to an IntConsumer. Screen's overridden click handler passes the
 * clicked button to that consumer. Setting slots change a value through TpaService and then call
 * open again, so the redrawn lore shows the change. The list slots hand a table of {id, label[,
 * description]} rows to openList, whose Back item reopens the main menu.
 */
package me.elvedex.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * The /tpaadmin chest menus: the main menu of settings and the sound, particle and animation
 * lists. Every text is read from the config when a menu is drawn, so a reload shows. A click runs
 * the slot's action, with left click as button 0 and right click as button 1.
 */
public class TpaAdminMenu {
    /**
     * Last index of a three-row, 27-slot chest. The container is sized from it, and the Close and
     * Back items sit here.
     */
    private static final int LAST_SLOT = 26;

    public static void open(ServerPlayer player, TpaService tpaService) {
        // The config is read once per draw, so every lore line shows the values as they are at
        // this moment. A change made elsewhere only appears after a redraw.
        TpaConfig config = tpaService.getConfigManager().getConfig();
        TpaConfig.Menu menu = config.menu;
        TpaConfig.Messages messages = config.messages;
        UUID uuid = player.getUUID();
        Screen screen = new Screen();
        // With 9 slots per row, slots 10 to 16 are columns 1 to 7 of the middle row. Slot 22 is
        // the centre of the bottom row.
        screen.put(10, Items.CLOCK, menu.requestExpiryName,
                chatInput(player, tpaService, tpaService::beginRequestTimeoutInput, messages.adminRequestTimeoutPrompt, messages.adminRequestTimeoutExample),
                String.format(menu.requestExpiryCurrent, config.requestTimeout), menu.requestExpiryAction);
        screen.put(11, Items.ENDER_PEARL, menu.stillTimeName,
                chatInput(player, tpaService, tpaService::beginTeleportDelayInput, messages.adminTeleportDelayPrompt, messages.adminTeleportDelayExample),
                String.format(menu.stillTimeCurrent, config.teleportDelay), menu.stillTimeInstant, menu.stillTimeAction);
        screen.put(12, Items.NAME_TAG, menu.titlesName, button -> {
            // The toggle is followed by a redraw because the item stacks are built once per
            // Screen. Without it the lore would keep showing the old state.
            tpaService.toggleTitles();
            open(player, tpaService);
        }, String.format(menu.titlesState, state(menu, config.titles.enabled)), menu.titlesAction);
        // The label comes from selectedSound, so while sounds are off the lore names the "none"
        // entry, not the stored sound id.
        screen.put(13, Items.NOTE_BLOCK, menu.soundMenuName, button -> openSounds(player, tpaService),
                String.format(menu.soundState, state(menu, config.sounds.enabled)),
                String.format(menu.soundSelected, label(sounds(menu), selectedSound(config), menu.none)), menu.soundAction);
        screen.put(14, Items.BELL, menu.soundAudienceName, button -> {
            tpaService.cycleTeleportSoundAudience();
            open(player, tpaService);
        }, String.format(menu.soundAudienceCurrent, config.sounds.teleportAudience), menu.soundAudienceAction);
        screen.put(15, Items.BLAZE_POWDER, menu.particleTypeName, button -> openParticles(player, tpaService),
                String.format(menu.particleState, state(menu, config.particles.enabled)),
                String.format(menu.particleSelected, label(particles(menu), config.particles.teleportParticle, menu.none)), menu.particleTypeAction);
        // This reuses the particleSelected format, so the animation line reads the same way as the
        // particle line.
        screen.put(16, Items.FIREWORK_ROCKET, menu.particleAnimationName, button -> openAnimations(player, tpaService),
                String.format(menu.particleSelected, label(animations(menu), config.particles.animation, menu.none)), menu.particleAnimationAction);
        screen.put(22, Items.BOOK, menu.reloadName, button -> {
            // Reloading and then redrawing lets edited menu texts, such as a changed admin title,
            // show at once.
            tpaService.reloadConfig(uuid);
            open(player, tpaService);
        }, menu.reloadLore);
        screen.put(LAST_SLOT, Items.BARRIER, menu.closeName, button -> player.closeContainer());
        screen.open(player, menu.adminTitle);
    }

    /**
     * Closes the menu and starts the prompt, so the admin's next chat line sets the value.
     */
    private static IntConsumer chatInput(ServerPlayer player, TpaService tpaService, Consumer<UUID> begin, String prompt, String example) {
        // The button number is ignored, so a left or a right click both start the same prompt. The
        // player's UUID goes to begin, which readies TpaService to take the next chat line as
        // input.
        return button -> {
            player.closeContainer();
            begin.accept(player.getUUID());
            tpaService.getAdapter().sendMessage(player.getUUID(), prompt);
            tpaService.getAdapter().sendMessage(player.getUUID(), example);
        };
    }

    private static void openSounds(ServerPlayer player, TpaService tpaService) {
        TpaConfig config = tpaService.getConfigManager().getConfig();
        UUID uuid = player.getUUID();
        // Selecting stores the id and redraws the list so the Selected marker moves. Preview only
        // plays the sound for this admin and does not redraw.
        openList(player, tpaService, config.menu.soundsTitle, Items.NOTE_BLOCK, sounds(config.menu), selectedSound(config), id -> {
            tpaService.setTeleportSound(uuid, id);
            openSounds(player, tpaService);
        }, id -> tpaService.previewSound(uuid, id));
    }

    private static void openParticles(ServerPlayer player, TpaService tpaService) {
        TpaConfig config = tpaService.getConfigManager().getConfig();
        UUID uuid = player.getUUID();
        // Unlike setTeleportSound, setTeleportParticle takes no UUID. Only the preview is tied to
        // the admin.
        openList(player, tpaService, config.menu.particlesTitle, Items.BLAZE_POWDER, particles(config.menu), config.particles.teleportParticle, id -> {
            tpaService.setTeleportParticle(id);
            openParticles(player, tpaService);
        }, id -> tpaService.previewParticle(uuid, id));
    }

    private static void openAnimations(ServerPlayer player, TpaService tpaService) {
        TpaConfig config = tpaService.getConfigManager().getConfig();
        UUID uuid = player.getUUID();
        openList(player, tpaService, config.menu.animationsTitle, Items.FIREWORK_ROCKET, animations(config.menu), config.particles.animation, id -> {
            tpaService.setParticleAnimation(id);
            openAnimations(player, tpaService);
        }, id -> tpaService.previewParticleAnimation(uuid, id));
    }

    /**
     * One item an entry of {id, label} or {id, label, description}, then Back in the last slot.
     * Left click selects the entry and right click previews it.
     */
    private static void openList(ServerPlayer player, TpaService tpaService, String title, Item icon, String[][] entries,
                                 String selected, Consumer<String> select, Consumer<String> preview) {
        TpaConfig.Menu menu = tpaService.getConfigManager().getConfig().menu;
        Screen screen = new Screen();
        // The slot number is the entry's index in the table. A table longer than 26 entries would
        // reach LAST_SLOT, where Back replaces it. The tables shown have 8, 10 and 7 entries.
        for (int slot = 0; slot < entries.length; slot++) {
            String id = entries[slot][0];
            // Only three-element rows, the animation rows, carry a description, which goes through
            // menu.effect. Two-element rows show their id through menu.value, e.g.
            // "minecraft:flame".
            String detail = entries[slot].length > 2 ? String.format(menu.effect, entries[slot][2]) : String.format(menu.value, id);
            // Button 1, a right click, previews. Any other button number, including 0, selects.
            // Each lambda keeps the id of its own iteration.
            screen.put(slot, icon, entries[slot][1], button -> (button == 1 ? preview : select).accept(id),
                    id.equalsIgnoreCase(selected) ? menu.selected : menu.notSelected, detail, menu.leftClickSelect, menu.rightClickPreview);
        }
        screen.put(LAST_SLOT, Items.ARROW, menu.backName, button -> open(player, tpaService));
        screen.open(player, title);
    }

    // "none" turns sounds off, so it is the selected entry while sounds are off.
    private static String selectedSound(TpaConfig config) {
        // selectedSound reports "none" whenever sounds are off, whatever sound id is still stored.
        return config.sounds.enabled ? config.sounds.teleportSound : "none";
    }

    private static String state(TpaConfig.Menu menu, boolean on) {
        return on ? menu.stateOn : menu.stateOff;
    }

    /**
     * label returns the label of the first row whose id matches, ignoring case. A stored id
     * missing from the table, such as a custom particle string, gets the fallback text.
     */
    private static String label(String[][] entries, String id, String fallback) {
        for (String[] entry : entries) {
            if (entry[0].equalsIgnoreCase(id)) {
                return entry[1];
            }
        }
        return fallback;
    }

    /**
     * Row order fixes the slot numbers. For example, slot 5 is the experience orb sound, which the
     * menu test clicks.
     */
    private static String[][] sounds(TpaConfig.Menu menu) {
        return new String[][]{
                {"none", menu.soundNoSound},
                {"minecraft:entity.enderman.teleport", menu.soundEndermanTeleport},
                {"minecraft:block.note_block.chime", menu.soundNoteChime},
                {"minecraft:block.amethyst_block.chime", menu.soundAmethystChime},
                {"minecraft:item.chorus_fruit.teleport", menu.soundChorusTeleport},
                {"minecraft:entity.experience_orb.pickup", menu.soundExperience},
                {"minecraft:entity.firework_rocket.launch", menu.soundFirework},
                {"minecraft:block.bell.use", menu.soundBell}};
    }

    /**
     * The first element of each row is the id passed to setTeleportParticle. Slot 2 is flame and
     * slot 4 is cloud.
     */
    private static String[][] particles(TpaConfig.Menu menu) {
        return new String[][]{
                {"minecraft:portal", menu.particlePortal},
                {"minecraft:reverse_portal", menu.particleReversePortal},
                {"minecraft:flame", menu.particleFlame},
                {"minecraft:soul_fire_flame", menu.particleSoulFlame},
                {"minecraft:cloud", menu.particleCloud},
                {"minecraft:smoke", menu.particleSmoke},
                {"minecraft:happy_villager", menu.particleHappyVillager},
                {"minecraft:firework", menu.particleFirework},
                {"minecraft:end_rod", menu.particleEndRod},
                {"minecraft:totem_of_undying", menu.particleTotem}};
    }

    /**
     * The third element is the description that openList formats through menu.effect.
     */
    private static String[][] animations(TpaConfig.Menu menu) {
        return new String[][]{
                {"none", menu.animationNone, menu.animationNoneDescription},
                {"burst", menu.animationBurst, menu.animationBurstDescription},
                {"circle", menu.animationCircle, menu.animationCircleDescription},
                {"spiral", menu.animationSpiral, menu.animationSpiralDescription},
                {"star", menu.animationStar, menu.animationStarDescription},
                {"vanish", menu.animationVanish, menu.animationVanishDescription},
                {"summon", menu.animationSummon, menu.animationSummonDescription}};
    }

    /**
     * A three-row chest. A click on a filled slot runs that slot's action instead of the chest's
     * own handling, so no item can be taken out.
     */
    private static class Screen {
        /**
         * SimpleContainer takes a slot count, so LAST_SLOT + 1 gives the 27 slots of a 9x3 chest.
         */
        private final SimpleContainer container = new SimpleContainer(LAST_SLOT + 1);
        /**
         * Keyed by chest slot. Slots with no entry, including the player inventory slots shown
         * below the chest, do nothing when clicked.
         */
        private final Map<Integer, IntConsumer> actions = new HashMap<>();

        /**
         * A second put on the same slot replaces both its item and its action. An empty lore list
         * gives an item with no lore lines.
         */
        void put(int slot, Item icon, String name, IntConsumer action, String... lore) {
            ItemStack stack = new ItemStack(icon);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
            List<Component> lines = new ArrayList<>();
            for (String line : lore) {
                lines.add(Component.literal(line));
            }
            stack.set(DataComponents.LORE, new ItemLore(lines));
            container.setItem(slot, stack);
            actions.put(slot, action);
        }

        void open(ServerPlayer player, String title) {
            // Each open builds a new provider, but all its ChestMenus share this Screen's
            // container and action map.
            player.openMenu(new SimpleMenuProvider((containerId, inventory, viewer) ->
                    new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3) {
                        @Override
                        public void clicked(int slotId, int button, ClickType clickType, Player clicker) {
                            IntConsumer action = actions.get(slotId);
                            if (action != null) {
                                action.accept(button);
                            }
                        }
                    }, Component.literal(title)));
        }
    }
}
