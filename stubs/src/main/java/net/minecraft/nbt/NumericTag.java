// Stand-in for Minecraft's NumericTag: an NBT number of any width.
package net.minecraft.nbt;

import java.util.Optional;

/** Holds the boxed value and the SNBT suffix for each number tag; equal by class and value. */
public abstract class NumericTag implements Tag {
    private final Number value;
    private final String suffix;

    NumericTag(Number value, String suffix) {
        this.value = value;
        this.suffix = suffix;
    }

    public Number box() {
        return value;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public Optional<Number> asNumber() {
        return Optional.of(value);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && value.equals(((NumericTag) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value + suffix;
    }
}
