// Stand-in for Minecraft's ClientLevel: the client's copy of a level, seeing the entities of the integrated server's level it mirrors, as the game's entity tracking would.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.BiomeSource;
import org.jspecify.annotations.Nullable;

public class ClientLevel extends Level {
    private final @Nullable Level tracked;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, BiomeSource biomeSource,
            int groundY, boolean hasSkyLight, @Nullable Level tracked) {
        super(dimension, registryAccess, biomeSource, groundY, hasSkyLight, true);
        this.tracked = tracked;
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        return entity != null || tracked == null ? entity : tracked.getEntity(id);
    }
}
