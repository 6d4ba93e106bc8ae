// Stand-in for Minecraft's LongTag: an NBT long, printed as SNBT with the "L" suffix.
package net.minecraft.nbt;

public final class LongTag extends NumericTag {
    public LongTag(long value) {
        super(value, "L");
    }

    public static LongTag valueOf(long value) {
        return new LongTag(value);
    }
}
