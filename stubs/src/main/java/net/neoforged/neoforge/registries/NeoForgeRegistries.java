// Stand-in for NeoForge's NeoForgeRegistries: NeoForge's own registries and their keys (here the biome modifier serializers).
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.common.world.BiomeModifier;

import org.jspecify.annotations.Nullable;

public final class NeoForgeRegistries {
    public static final Registry<MapCodec<? extends BiomeModifier>> BIOME_MODIFIER_SERIALIZERS =
            new MappedRegistry<>(Keys.BIOME_MODIFIER_SERIALIZERS);

    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY =
            Map.of(Keys.BIOME_MODIFIER_SERIALIZERS, BIOME_MODIFIER_SERIALIZERS);

    /** The NeoForge registry with this key, or null for registries the stand-in doesn't hold. */
    @SuppressWarnings("unchecked")
    static <T> @Nullable Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends BiomeModifier>>> BIOME_MODIFIER_SERIALIZERS =
                ResourceKey.createRegistryKey(Identifier.fromNamespaceAndPath("neoforge", "biome_modifier_serializers"));
    }
}
