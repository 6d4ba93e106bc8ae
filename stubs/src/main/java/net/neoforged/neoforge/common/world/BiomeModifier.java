// Stand-in for NeoForge's BiomeModifier: edits a biome's info phase by phase when the server starts; serialized through a registered MapCodec.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    void modify(RegistryAccess registries, Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    MapCodec<? extends BiomeModifier> codec();

    /** Every modifier runs for one phase before any runs for the next, in this order. */
    enum Phase {
        REMOVE,
        MODIFY
    }
}
