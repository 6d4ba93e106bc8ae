// Stand-in for DataFixerUpper's MapCodec: a codec for the fields of a map (such as a JSON object's).
package com.mojang.serialization;

public abstract class MapCodec<A> {
    /** Reads the value from the fields of a map input. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, T map);

    /** A codec with no fields that always gives the same value. */
    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return DataResult.success(value);
            }
        };
    }
}
