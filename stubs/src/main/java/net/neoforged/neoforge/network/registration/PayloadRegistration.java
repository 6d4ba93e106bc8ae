// Stand-in for NeoForge's payload registration record: a payload type's codec, handler, direction and network version.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public record PayloadRegistration<T extends CustomPacketPayload>(
        CustomPacketPayload.Type<T> type,
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
        IPayloadHandler<T> handler,
        boolean toServer,
        String version,
        boolean optional) {

    /** Runs the handler; the payload must be of this registration's type. */
    public void handle(CustomPacketPayload payload, IPayloadContext context) {
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        handler.handle(typed, context);
    }
}
