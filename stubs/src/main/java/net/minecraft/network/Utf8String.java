// Stand-in for Minecraft's Utf8String: a string written as its UTF-8 byte length (VarInt) and the bytes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

public final class Utf8String {
    public static void write(ByteBuf buffer, CharSequence text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        VarInt.write(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }

    public static String read(ByteBuf buffer, int maxLength) {
        int length = VarInt.read(buffer);
        if (length < 0 || length > buffer.readableBytes()) {
            throw new IllegalStateException("Bad string length " + length + " with " + buffer.readableBytes() + " bytes left");
        }
        byte[] bytes = new byte[length];
        buffer.readBytes(bytes);
        String text = new String(bytes, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        return text;
    }
}
