// Stand-in for Minecraft's SharedConstants: the running game's version and data version.
package net.minecraft;

public final class SharedConstants {
    /** The data version of the game these stand-ins follow. */
    public static final int WORLD_VERSION = 4786;
    public static final String VERSION_STRING = "26.1";

    private static final WorldVersion CURRENT =
            new WorldVersion(VERSION_STRING, new WorldVersion.DataVersion(WORLD_VERSION, "main"));

    private SharedConstants() {
    }

    public static WorldVersion getCurrentVersion() {
        return CURRENT;
    }
}
