package com.brideren.mobsettings;

import com.brideren.mobsettings.client.MobSettingsConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

/**
 * Client entry point: registers the config screen factory. Remote non-ops see an alert
 * instead of the config screen; everyone else gets {@link MobSettingsConfigScreen} sections.
 */
@Mod(value = MobSettings.MODID, dist = Dist.CLIENT)
public final class MobSettingsClient {

    public MobSettingsClient(ModContainer container) {
        // The factory runs each time the config screen is opened, so the permission check reflects
        // the current connection and not mod loading.
        container.registerExtensionPoint(IConfigScreenFactory.class, (mod, parent) -> {
            if (remoteNonOp()) {
                // The alert's button returns to the screen that opened it.
                return new AlertScreen(() -> Minecraft.getInstance().gui.setScreen(parent),
                        Component.translatable("mobsettings.ui.serverManaged"),
                        Component.translatable("mobsettings.ui.serverManaged.message"));
            }
            return new ConfigurationScreen(mod, parent, (screen, type, cfg, title) ->
                    new MobSettingsConfigScreen(screen, type, cfg, title));
        });
    }

    // connected to a remote server without gamemaster permission
    private static boolean remoteNonOp() {
        Minecraft mc = Minecraft.getInstance();
        // A null player means no world is loaded, and a non-null integrated server means the world
        // is hosted locally; both keep the editable screen.
        return mc.player != null && mc.getSingleplayerServer() == null
                && !Commands.LEVEL_GAMEMASTERS.check(mc.player.permissions());
    }
}
