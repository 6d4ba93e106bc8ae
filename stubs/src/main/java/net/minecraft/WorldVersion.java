// Stand-in for Minecraft's WorldVersion: a game version's data version.
package net.minecraft;

public record WorldVersion(DataVersion dataVersion) {
    /** The data version number that save data and data fixes are keyed by. */
    public record DataVersion(int version) {
    }
}
