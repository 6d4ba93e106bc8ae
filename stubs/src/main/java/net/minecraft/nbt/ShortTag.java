// Stand-in for Minecraft's ShortTag: an NBT short, printed as SNBT with the "s" suffix.
package net.minecraft.nbt;

public final class ShortTag extends NumericTag {
    public ShortTag(short value) {
        super(value, "s");
    }

    public static ShortTag valueOf(short value) {
        return new ShortTag(value);
    }
}
