// Stand-in for Minecraft's BuiltInRegistries: the static registries, empty until the host fills them at boot.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Unlike Minecraft, which freezes these registries after bootstrap, nothing here ever freezes
 * them, so they stay open to registration.
 */
public final class BuiltInRegistries {
    /** The registry of the static registries below, by their keys. */
    public static final Registry<Registry<?>> REGISTRY = new MappedRegistry<>(
            ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE =
            add(Registries.ENTITY_TYPE, new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final DefaultedRegistry<Item> ITEM =
            add(Registries.ITEM, new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final Registry<Attribute> ATTRIBUTE =
            add(Registries.ATTRIBUTE, new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            add(Registries.DATA_COMPONENT_TYPE, new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));

    @SuppressWarnings("unchecked")
    private static <T, R extends Registry<T>> R add(ResourceKey<? extends Registry<T>> key, R registry) {
        Registry.register(REGISTRY, (ResourceKey<Registry<?>>) (ResourceKey<?>) key, registry);
        return registry;
    }
}
