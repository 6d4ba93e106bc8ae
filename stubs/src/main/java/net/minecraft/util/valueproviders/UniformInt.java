// Stand-in for Minecraft's UniformInt: an int range with both ends included.
package net.minecraft.util.valueproviders;

/**
 * Holds only the two bounds; unlike Minecraft's UniformInt, it has no way to sample a random
 * value.
 */
public final class UniformInt {
    private final int minInclusive;
    private final int maxInclusive;

    private UniformInt(int minInclusive, int maxInclusive) {
        this.minInclusive = minInclusive;
        this.maxInclusive = maxInclusive;
    }

    public static UniformInt of(int minInclusive, int maxInclusive) {
        return new UniformInt(minInclusive, maxInclusive);
    }

    public int minInclusive() {
        return minInclusive;
    }

    public int maxInclusive() {
        return maxInclusive;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof UniformInt range
                && minInclusive == range.minInclusive && maxInclusive == range.maxInclusive;
    }

    @Override
    public int hashCode() {
        return 31 * minInclusive + maxInclusive;
    }

    @Override
    public String toString() {
        return "[" + minInclusive + "-" + maxInclusive + "]";
    }
}
