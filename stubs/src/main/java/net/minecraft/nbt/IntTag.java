// Stand-in for Minecraft's IntTag: an NBT int, printed as SNBT without a suffix.
package net.minecraft.nbt;

public final class IntTag extends NumericTag {
    public IntTag(int value) {
        super(value, "");
    }

    public static IntTag valueOf(int value) {
        return new IntTag(value);
    }

    public int value() {
        return box().intValue();
    }
}
