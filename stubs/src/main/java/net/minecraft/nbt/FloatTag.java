// Stand-in for Minecraft's FloatTag: an NBT float, printed as SNBT with the "f" suffix.
package net.minecraft.nbt;

public final class FloatTag extends NumericTag {
    public FloatTag(float value) {
        super(value, "f");
    }

    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }
}
