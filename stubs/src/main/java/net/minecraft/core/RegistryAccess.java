// Stand-in for Minecraft's RegistryAccess: a world's registries; Simple is a mutable one the host fills.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /**
     * The data registries (biomes, enchantments, loot tables, ...) the host adds, and behind them the
     * static registries of BuiltInRegistries.
     */
    final class Simple implements RegistryAccess {
        private final Map<Identifier, Registry<?>> registries = new LinkedHashMap<>();

        /** Adds a new empty registry under the key and returns it for filling. */
        public <T> MappedRegistry<T> add(ResourceKey<? extends Registry<T>> key) {
            MappedRegistry<T> registry = new MappedRegistry<>(key);
            registries.put(key.identifier(), registry);
            return registry;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> registryKey) {
            Registry<?> registry = registries.get(registryKey.identifier());
            if (registry == null) {
                registry = BuiltInRegistries.REGISTRY.getValue(registryKey.identifier());
            }
            return Optional.ofNullable((Registry<T>) registry);
        }
    }
}
