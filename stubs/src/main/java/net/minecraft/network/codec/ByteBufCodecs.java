// Stand-in for Minecraft's ByteBufCodecs: stream codecs of the basic values on a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ByteBufCodecs {
    int MAX_STRING_LENGTH = 32767;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);

    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
            (buffer, text) -> Utf8String.write(buffer, text, MAX_STRING_LENGTH),
            buffer -> Utf8String.read(buffer, MAX_STRING_LENGTH));

    /** A compound sent as its SNBT text, read back with TagParser. */
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of(
            (buffer, tag) -> Utf8String.write(buffer, tag.toString(), Integer.MAX_VALUE),
            buffer -> {
                // Unlike the game, which writes a compound as binary NBT, this stub sends and
                // reads its SNBT text as a string with no length limit.
                String text = Utf8String.read(buffer, Integer.MAX_VALUE);
                try {
                    return TagParser.parseCompoundFully(text);
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException("Bad compound tag on the wire: " + e.getMessage(), e);
                }
            });

    /** A VarInt count followed by each element. */
    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buffer, values) -> {
            VarInt.write(buffer, values.size());
            for (V value : values) {
                codec.encode(buffer, value);
            }
        }, buffer -> {
            int size = VarInt.read(buffer);
            List<V> values = new ArrayList<>(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                values.add(codec.decode(buffer));
            }
            return values;
        });
    }

    /** A VarInt count followed by each key and value. */
    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(
            IntFunction<? extends M> constructor, StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return StreamCodec.of((buffer, map) -> {
            VarInt.write(buffer, map.size());
            map.forEach((key, value) -> {
                keyCodec.encode(buffer, key);
                valueCodec.encode(buffer, value);
            });
        }, buffer -> {
            int size = VarInt.read(buffer);
            M map = constructor.apply(Math.min(size, 65536));
            for (int i = 0; i < size; i++) {
                K key = keyCodec.decode(buffer);
                V value = valueCodec.decode(buffer);
                map.put(key, value);
            }
            return map;
        });
    }
}
