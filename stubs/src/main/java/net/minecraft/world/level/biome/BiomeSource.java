// Stand-in for Minecraft's BiomeSource: the biomes of a flat world, laid out in bands along the x axis.
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;

public class BiomeSource {
    private final List<Holder<Biome>> biomes;
    private final int bandWidth;

    /** Biome i covers block x from i * bandWidth to (i + 1) * bandWidth - 1, repeating along x. */
    public BiomeSource(List<Holder<Biome>> biomes, int bandWidth) {
        if (biomes.isEmpty() || bandWidth <= 0) {
            throw new IllegalArgumentException("A biome source needs biomes and a positive band width");
        }
        this.biomes = List.copyOf(biomes);
        this.bandWidth = bandWidth;
    }

    public Set<Holder<Biome>> possibleBiomes() {
        return new LinkedHashSet<>(biomes);
    }

    /** The biome at quart (4-block) coordinates. */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        int blockX = quartX << 2;
        return biomes.get(Math.floorMod(Math.floorDiv(blockX, bandWidth), biomes.size()));
    }
}
