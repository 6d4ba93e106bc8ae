// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, handing payloads to the host's loopback.
package net.minecraft.server.network;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final Consumer<CustomPacketPayload> toClient;
    private final Predicate<CustomPacketPayload.Type<?>> clientChannels;

    /**
     * @param toClient       delivers a payload to the player's client (the host's loopback)
     * @param clientChannels whether the client registered a handler for a payload type
     */
    public ServerGamePacketListenerImpl(ServerPlayer player, Consumer<CustomPacketPayload> toClient,
            Predicate<CustomPacketPayload.Type<?>> clientChannels) {
        this.toClient = toClient;
        this.clientChannels = clientChannels;
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return clientChannels.test(type);
    }

    public void send(CustomPacketPayload payload) {
        toClient.accept(payload);
    }
}
