// Stand-in for Minecraft's FriendlyByteBuf: a netty ByteBuf with the game's VarInt and string helpers.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class FriendlyByteBuf extends WrappedByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public int readVarInt() {
        return VarInt.read(this);
    }

    public FriendlyByteBuf writeUtf(String text) {
        Utf8String.write(this, text, MAX_STRING_LENGTH);
        return this;
    }

    public String readUtf() {
        return Utf8String.read(this, MAX_STRING_LENGTH);
    }
}
