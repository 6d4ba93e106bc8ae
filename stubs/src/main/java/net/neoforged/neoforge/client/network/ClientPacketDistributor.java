// Stand-in for NeoForge's ClientPacketDistributor: sends payloads to the server through the loopback the host installs.
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

public final class ClientPacketDistributor {
    private static @Nullable Consumer<CustomPacketPayload> toServer;

    /** For the host: where payloads sent to the server go (null when not connected). */
    public static void setHandler(@Nullable Consumer<CustomPacketPayload> handler) {
        toServer = handler;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Consumer<CustomPacketPayload> handler = toServer;
        if (handler == null) {
            throw new IllegalStateException("Not connected to a server");
        }
        handler.accept(payload);
        for (CustomPacketPayload other : payloads) {
            handler.accept(other);
        }
    }
}
