/*
 * Forge mod entry point that connects the shared teleport-request system to the server. The
 * constructor builds the config manager on the elvedex folder inside the config directory, gives
 * it to the TpaManager singleton, creates the TpaService and loads saved data. It then registers
 * this object for events and adds a chat listener. The platform adapter is installed only when the
 * server starts, and commands are registered through ForgeCommands.
 */
package me.elvedex.forge;

import java.io.File;

import me.elvedex.common.ConfigManager;
import me.elvedex.common.TpaManager;
import me.elvedex.common.TpaService;

import net.minecraftforge.common.EventBusMigrationHelper;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("elvedex")
public class ElveDexForge {
    private final TpaService tpaService;

    public ElveDexForge() {
        File configDir = new File(FMLPaths.CONFIGDIR.get().toFile(), "elvedex");
        ConfigManager configManager = new ConfigManager(configDir.toPath());
        TpaManager.getInstance().setConfigManager(configManager);
        
        this.tpaService = new TpaService(configManager);
        TpaManager.getInstance().loadData(configDir);

        EventBusMigrationHelper.INSTANCE.register(this);

        // Admin chat input
        ServerChatEvent.BUS.addListener(event -> {
            // Every chat message goes to the service with its raw text and the sender's UUID, and
            // the service decides whether to treat it as admin input.
            tpaService.handleAdminChatInput(event.getPlayer().getUUID(), event.getRawText());
        });
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The adapter gets the starting server here, and command handlers later replace that
        // reference with the server that ran each command.
        TpaManager.getInstance().setAdapter(new ForgePlatformAdapter(event.getServer()));
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        ForgeCommands.register(event.getDispatcher(), tpaService);
    }
}
