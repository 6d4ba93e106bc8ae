// Stand-in for Minecraft's CustomPacketPayload: a mod's network message, identified by its Type.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** The channel id of one payload class. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
