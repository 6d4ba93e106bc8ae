// Stand-in for Minecraft's VarInt: ints written 7 bits per byte, small values in one byte.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private static final int MAX_BYTES = 5;

    public static ByteBuf write(ByteBuf buffer, int value) {
        while ((value & ~0x7F) != 0) {
            buffer.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buffer.writeByte(value);
        return buffer;
    }

    public static int read(ByteBuf buffer) {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            if (shift >= MAX_BYTES * 7) {
                throw new IllegalStateException("VarInt too big");
            }
            current = buffer.readByte();
            value |= (current & 0x7F) << shift;
            shift += 7;
        } while ((current & 0x80) != 0);
        return value;
    }
}
