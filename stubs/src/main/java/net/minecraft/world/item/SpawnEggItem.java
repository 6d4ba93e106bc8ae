// Stand-in for Minecraft's SpawnEggItem: the egg item of one entity type.
package net.minecraft.world.item;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new ConcurrentHashMap<>();

    public SpawnEggItem(EntityType<?> type, Properties properties) {
        super(properties);
        BY_ID.put(type, this);
    }

    /** The registered egg of the type, if it has one. */
    public static Optional<Holder<Item>> byId(@Nullable EntityType<?> type) {
        SpawnEggItem egg = type == null ? null : BY_ID.get(type);
        return egg == null ? Optional.empty() : Optional.of(egg.builtInRegistryHolder());
    }
}
