// Stand-in for DataFixerUpper's MapCodec: a codec for the fields of a map (such as a JSON object's).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /** Reads the value from the fields of a map input. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** Adds the value's fields to a map prefix. */
    public abstract <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    /** A codec for whole map values: the input must be a map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                if (ops.getMapValues(input).isError()) {
                    return DataResult.error(() -> "Not a map: " + input);
                }
                return self.decode(ops, input).map(value -> Pair.of(value, input));
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                T map = prefix == null || prefix.equals(ops.empty()) ? ops.createMap(java.util.stream.Stream.empty()) : prefix;
                return self.encode(input, ops, map);
            }
        };
    }

    /** A codec with no fields that always gives the same value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return DataResult.success(value.get());
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                return DataResult.success(prefix);
            }
        };
    }
}
