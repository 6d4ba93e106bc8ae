// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has and their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;

/**
 * The builder hands out its own supplier, so adds after build still change it; the game's builder
 * freezes on build and copies into an immutable map.
 */
public class AttributeSupplier {
    // Keyed by the attribute itself, so any holder of the same attribute finds it.
    private final Map<Attribute, Holder<Attribute>> holders = new LinkedHashMap<>();
    private final Map<Attribute, Double> baseValues = new LinkedHashMap<>();

    public static Builder builder() {
        return new Builder();
    }

    public boolean hasAttribute(Holder<Attribute> attribute) {
        return baseValues.containsKey(attribute.value());
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        Double value = baseValues.get(attribute.value());
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
        }
        return value;
    }

    public Iterable<Holder<Attribute>> attributes() {
        return holders.values();
    }

    public static class Builder {
        private final AttributeSupplier supplier = new AttributeSupplier();

        public Builder add(Holder<Attribute> attribute) {
            return add(attribute, attribute.value().getDefaultValue());
        }

        public Builder add(Holder<Attribute> attribute, double baseValue) {
            supplier.holders.put(attribute.value(), attribute);
            supplier.baseValues.put(attribute.value(), baseValue);
            return this;
        }

        public AttributeSupplier build() {
            return supplier;
        }
    }
}
