package com.brideren.mobsettings.client;

import com.brideren.mobsettings.MobNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

public final class ClientLookups {

    /**
     * Keyed by lookup kind and entity, so a second request for the same pair replaces the first
     * callback and only the newest one gets the reply.
     */
    private static final Map<String, Consumer<MobNetwork.Result>> PENDING = new HashMap<>();

    private ClientLookups() {
    }

    /**
     * Explains why the lookups are unavailable, or {@code null} when they
     * work: lookups travel to the server, so a client-only install has none.
     */
    @Nullable
    static Component unavailable() {
        Minecraft minecraft = Minecraft.getInstance();
        ClientPacketListener connection = minecraft.getConnection();
        if (connection == null || minecraft.player == null) {
            return Component.translatable("mobsettings.ui.lookup.noWorld");
        }
        // The lookup channel is only registered when the server has the mod, so its absence means
        // no server side.
        if (!connection.hasChannel(MobNetwork.Request.TYPE)) {
            return Component.translatable("mobsettings.ui.lookup.noServerMod");
        }
        return null;
    }

    /** Sends a lookup and hands the reply to {@code callback} (see {@link #receive}). */
    static void request(boolean spawns, String entity, Consumer<MobNetwork.Result> callback) {
        PENDING.put(key(spawns, entity), callback);
        ClientPacketDistributor.sendToServer(new MobNetwork.Request(spawns, entity));
    }

    /** Hands a lookup answer to the callback waiting for it, if any. */
    public static void receive(MobNetwork.Result result) {
        // Removing the entry means each reply is handled once; a reply with no waiting callback is
        // dropped.
        Consumer<MobNetwork.Result> callback = PENDING.remove(key(result.spawns(), result.entity()));
        if (callback != null) {
            callback.accept(result);
        }
    }

    /**
     * The prefix keeps spawn and drop lookups for one entity apart, e.g. entity "x" gives
     * "spawns:x" or "drops:x".
     */
    private static String key(boolean spawns, String entity) {
        return (spawns ? "spawns:" : "drops:") + entity;
    }

}
