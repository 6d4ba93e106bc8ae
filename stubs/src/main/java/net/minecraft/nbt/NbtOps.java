// Stand-in for Minecraft's NbtOps: the DynamicOps over NBT tags that codecs read and write through.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    /** Keeps the width of the number: a Byte becomes a ByteTag, an Integer an IntTag, and so on. */
    @Override
    public Tag createNumeric(Number value) {
        // Vanilla NbtOps turns every Number into a DoubleTag here. This stub instead keeps the
        // narrower tag for Byte, Short, Integer, Long and Float, so the tags it writes can differ
        // from the game's.
        if (value instanceof Byte b) {
            return ByteTag.valueOf(b);
        }
        if (value instanceof Short s) {
            return ShortTag.valueOf(s);
        }
        if (value instanceof Integer i) {
            return IntTag.valueOf(i);
        }
        if (value instanceof Long l) {
            return LongTag.valueOf(l);
        }
        if (value instanceof Float f) {
            return FloatTag.valueOf(f);
        }
        return DoubleTag.valueOf(value.doubleValue());
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag number
                ? DataResult.success(number.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createString(String value) {
        return StringTag.valueOf(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag string
                ? DataResult.success(string.value())
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return ByteTag.valueOf(value);
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        // Only a ListTag yields a stream in this stub. Vanilla NbtOps also streams array tags such
        // as IntArrayTag element by element, and this stub reports those as errors.
        if (input instanceof ListTag list) {
            return DataResult.success(new ArrayList<>(list).stream());
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public Tag createMap(Stream<Pair<Tag, Tag>> entries) {
        CompoundTag tag = new CompoundTag();
        for (Pair<Tag, Tag> entry : (Iterable<Pair<Tag, Tag>>) entries::iterator) {
            String key = entry.getFirst().asString()
                    .orElseThrow(() -> new IllegalArgumentException("Key is not a string: " + entry.getFirst()));
            tag.put(key, entry.getSecond());
        }
        return tag;
    }

    @Override
    public DataResult<Stream<Pair<Tag, Tag>>> getMapValues(Tag input) {
        if (!(input instanceof CompoundTag compound)) {
            return DataResult.error(() -> "Not a map: " + input);
        }
        List<Pair<Tag, Tag>> entries = new ArrayList<>();
        for (String key : compound.keySet()) {
            entries.add(Pair.of(StringTag.valueOf(key), compound.get(key)));
        }
        return DataResult.success(entries.stream());
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
