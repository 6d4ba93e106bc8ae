// Stand-in for Minecraft's SharedConstants: the running game's data version.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion(new WorldVersion.DataVersion(4786));

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
