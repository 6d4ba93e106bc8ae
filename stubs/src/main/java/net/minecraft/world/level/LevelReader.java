// Stand-in for Minecraft's LevelReader: what can be read about the places of a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.attribute.EnvironmentAttributeReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;

public interface LevelReader {
    boolean isClientSide();

    RegistryAccess registryAccess();

    Holder<Biome> getBiome(BlockPos pos);

    /** The brightest of block light and sky light (less the sky's darkening) at the position, 0 to 15. */
    int getMaxLocalRawBrightness(BlockPos pos);

    EnvironmentAttributeReader environmentAttributes();

    /** True when no solid block overlaps the box. */
    boolean noCollision(AABB box);

    boolean isEmptyBlock(BlockPos pos);

    boolean isInWorldBounds(BlockPos pos);

    boolean isLoaded(BlockPos pos);
}
