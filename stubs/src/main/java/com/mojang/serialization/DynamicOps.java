// Stand-in for DataFixerUpper's DynamicOps: reads and builds values of one format (JSON, NBT, ...).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createMap(Map<T, T> map) {
        return createMap(map.entrySet().stream().map(entry -> Pair.of(entry.getKey(), entry.getValue())));
    }

    /** The value under a string key of a map. */
    default DataResult<T> get(T input, String key) {
        return getMapValues(input).flatMap(entries -> {
            for (Pair<T, T> entry : entries.toList()) {
                if (getStringValue(entry.getFirst()).result().filter(key::equals).isPresent()) {
                    return DataResult.success(entry.getSecond());
                }
            }
            return DataResult.error(() -> "No key " + key + " in " + input);
        });
    }

    /** A copy of the map with the key set to the value (an input that isn't a map is returned as is). */
    default T set(T input, String key, T value) {
        // In DataFixerUpper's JsonOps, setting a key on the empty value yields a new map; here
        // empty is not a map, so it comes back unchanged.
        return getMapValues(input).map(entries -> {
            Map<T, T> map = new LinkedHashMap<>();
            T keyValue = createString(key);
            boolean replaced = false;
            for (Pair<T, T> entry : entries.toList()) {
                if (getStringValue(entry.getFirst()).result().filter(key::equals).isPresent()) {
                    map.put(entry.getFirst(), value);
                    replaced = true;
                } else {
                    map.put(entry.getFirst(), entry.getSecond());
                }
            }
            if (!replaced) {
                map.put(keyValue, value);
            }
            return createMap(map);
        }).result().orElse(input);
    }

    /** Rebuilds a value in another format: maps, lists, strings and numbers, in that order of checks. */
    default <U> U convertTo(DynamicOps<U> outOps, T input) {
        // DataFixerUpper leaves convertTo to each ops; this fallback ends in outOps.empty() for
        // anything it cannot read as a map, list, string or number.
        DataResult<Stream<Pair<T, T>>> map = getMapValues(input);
        if (map.isSuccess()) {
            List<Pair<U, U>> entries = map.getOrThrow().map(entry -> Pair.of(
                    convertTo(outOps, entry.getFirst()), convertTo(outOps, entry.getSecond())))
                    .collect(Collectors.toList());
            return outOps.createMap(entries.stream());
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            List<U> values = list.getOrThrow().map(value -> convertTo(outOps, value)).collect(Collectors.toList());
            return outOps.createList(values.stream());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return outOps.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return outOps.createNumeric(number.getOrThrow());
        }
        return outOps.empty();
    }
}
