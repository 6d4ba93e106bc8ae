// Stand-in for NeoForge's IPayloadContext: what a payload handler knows about its connection; the host's loopback implements it.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The player on this side: the sender on the server, the local player on the client. */
    Player player();

    void reply(CustomPacketPayload payload);
}
