// Stand-in for DataFixerUpper's Dynamic: a value together with the ops that read it.
package com.mojang.serialization;

import java.util.Optional;

public class Dynamic<T> {
    private final DynamicOps<T> ops;
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.ops = ops;
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() {
        return value;
    }

    public DataResult<String> asString() {
        return ops.getStringValue(value);
    }

    /**
     * DataFixerUpper returns an OptionalDynamic here; this stub gives a plain Optional, empty on a
     * missing key or a value that is not a map.
     */
    public Optional<Dynamic<T>> get(String key) {
        return ops.get(value, key).result().map(child -> new Dynamic<>(ops, child));
    }

    public Dynamic<T> set(String key, Dynamic<?> child) {
        return new Dynamic<>(ops, ops.set(value, key, child.convert(ops).getValue()));
    }

    public Dynamic<T> createString(String text) {
        return new Dynamic<>(ops, ops.createString(text));
    }

    public <U> Dynamic<U> convert(DynamicOps<U> outOps) {
        return new Dynamic<>(outOps, ops == outOps ? castValue() : ops.convertTo(outOps, value));
    }

    @SuppressWarnings("unchecked")
    private <U> U castValue() {
        return (U) value;
    }
}
