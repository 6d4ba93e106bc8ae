// Stand-in for Minecraft's EnvironmentAttributes: the attribute constants the mod reads.
package net.minecraft.world.attribute;

import net.minecraft.world.level.biome.MobSpawnSettings;

public final class EnvironmentAttributes {
    /** The natural spawn lists of a place, set by its biome; nothing spawns by default. */
    public static final EnvironmentAttribute<MobSpawnSettings> NATURAL_MOB_SPAWNS =
            new EnvironmentAttribute<>("minecraft:gameplay/natural_mob_spawns", MobSpawnSettings.EMPTY);
}
