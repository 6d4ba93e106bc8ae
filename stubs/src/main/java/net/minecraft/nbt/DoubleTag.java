// Stand-in for Minecraft's DoubleTag: an NBT double, printed as SNBT with the "d" suffix.
package net.minecraft.nbt;

public final class DoubleTag extends NumericTag {
    public DoubleTag(double value) {
        super(value, "d");
    }

    public static DoubleTag valueOf(double value) {
        return new DoubleTag(value);
    }
}
