// Stand-in for Minecraft's EnvironmentAttributeMap: the attribute values a biome overrides.
package net.minecraft.world.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EnvironmentAttributeMap {
    private final Map<EnvironmentAttribute<?>, Object> values;

    private EnvironmentAttributeMap(Map<EnvironmentAttribute<?>, Object> values) {
        this.values = values;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The overriding value this map holds for the attribute, or the base value when it holds none. */
    @SuppressWarnings("unchecked")
    public <V> V applyModifier(EnvironmentAttribute<V> attribute, V base) {
        Object value = values.get(attribute);
        return value == null ? base : (V) value;
    }

    public static final class Builder {
        private final Map<EnvironmentAttribute<?>, Object> values = new LinkedHashMap<>();

        public Builder putAll(EnvironmentAttributeMap map) {
            values.putAll(map.values);
            return this;
        }

        public <V> Builder set(EnvironmentAttribute<V> attribute, V value) {
            values.put(attribute, value);
            return this;
        }

        public EnvironmentAttributeMap build() {
            return new EnvironmentAttributeMap(Map.copyOf(values));
        }
    }
}
