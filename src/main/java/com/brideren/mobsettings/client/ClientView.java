package com.brideren.mobsettings.client;

import com.brideren.mobsettings.MobNetwork;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client half of the mob view: opening the screen from data the server
 * sent, and applying the verdict when it comes back.
 */
public final class ClientView {

    /** The view screen currently open, which receives edit results. */
    @Nullable
    private static MobViewScreen open;

    private ClientView() {
    }

    /** Opens the view screen, unless there are no variants to show. */
    public static void receive(MobNetwork.ViewData data) {
        // Nothing opens on an empty list, and whatever screen is showing stays.
        if (data.variants().isEmpty()) {
            return;
        }
        // Kept so edit verdicts arriving later reach this screen.
        open = new MobViewScreen(data);
        Minecraft.getInstance().gui.setScreen(open);
    }

    /** Settles the edit on the open screen, if there is one. */
    public static void receive(MobNetwork.ViewEditResult result) {
        if (open != null) {
            open.onEditResult(result);
        }
    }

    /** Sends an edit to the server. */
    static void send(MobNetwork.ViewEdit edit) {
        ClientPacketDistributor.sendToServer(edit);
    }

    /** Called by the screen on close so a late verdict is dropped. */
    static void closed(MobViewScreen screen) {
        // Identity check: a screen closing after a newer one opened must not clear the newer one.
        if (open == screen) {
            open = null;
        }
    }

}
