// Stand-in for NeoForge's payload registration record: a payload type's codec, handler and direction.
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
        boolean toServer) {

    /**
     * Calls the handler on the caller's thread; NeoForge defaults to the main thread.
     */
    public void handle(CustomPacketPayload payload, IPayloadContext context) {
        @SuppressWarnings("unchecked")
        T typed = (T) payload;
        handler.handle(typed, context);
    }
}
