// Stand-in for Minecraft's ClientLevel: the client's copy of a level (a client-side Level).
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, BiomeSource biomeSource,
            int groundY, boolean hasSkyLight) {
        super(dimension, registryAccess, biomeSource, groundY, hasSkyLight, true);
    }
}
