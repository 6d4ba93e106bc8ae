// Stand-in for Minecraft's WorldVersion: a game version name with its data version.
package net.minecraft;

public record WorldVersion(String name, DataVersion dataVersion) {
    /** The data version number that save data and data fixes are keyed by. */
    public record DataVersion(int version, String series) {
    }
}
