// Stand-in for Minecraft's ByteTag: an NBT byte, printed as SNBT with the "b" suffix.
package net.minecraft.nbt;

public final class ByteTag extends NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public ByteTag(byte value) {
        super(value, "b");
    }

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    public static ByteTag valueOf(byte value) {
        return new ByteTag(value);
    }
}
