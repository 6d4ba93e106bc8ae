// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about its connection; the host's loopback implements it.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender on the server, the local player on the client. */
    Player player();

    /** Sends a payload back the way this one came. */
    void reply(CustomPacketPayload payload);

    /** Runs the task on the main thread (the stand-in host has only that one). */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
