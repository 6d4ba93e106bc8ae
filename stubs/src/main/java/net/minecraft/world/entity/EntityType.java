// Stand-in for Minecraft's EntityType: an entity kind with its category, size, loot table and factory.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Describes an entity kind by its factory, category, size, description key and a loot table
 * derived as entities/<path> of its id. Unlike Minecraft's EntityType, create ignores the spawn
 * reason and makes no feature-flag check. The is method looks the type's holder up in the registry
 * and gives false when the type is not registered. This class registers only the item type itself.
 */
public class EntityType<T extends Entity> {
    // Dropped items; the host registers the mobs and the player.
    public static final EntityType<ItemEntity> ITEM = register("item",
            Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F).noLootTable());

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;
    private final Optional<ResourceKey<LootTable>> lootTable;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String descriptionId,
            Optional<ResourceKey<LootTable>> lootTable) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = descriptionId;
        this.lootTable = lootTable;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    /** A new entity of this type in the level; it still has to be added to the level. */
    public @Nullable T create(Level level, EntitySpawnReason reason) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    /** entities/<path> of the type's id, or empty for a type built without a loot table. */
    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        return lootTable;
    }

    /** The box of an entity of this type standing at the position. */
    public AABB getSpawnAABB(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    public boolean is(TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.get(BuiltInRegistries.ENTITY_TYPE.getKey(this))
                .filter(holder -> holder.value() == this).map(holder -> holder.is(tag)).orElse(false);
    }

    @Override
    public String toString() {
        return BuiltInRegistries.ENTITY_TYPE.getKey(this).toString();
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean hasLootTable = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> noLootTable() {
            this.hasLootTable = false;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            Identifier id = key.identifier();
            Optional<ResourceKey<LootTable>> lootTable = hasLootTable
                    ? Optional.of(ResourceKey.create(Registries.LOOT_TABLE,
                            Identifier.fromNamespaceAndPath(id.getNamespace(), "entities/" + id.getPath())))
                    : Optional.empty();
            return new EntityType<>(factory, category, width, height,
                    "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.'), lootTable);
        }
    }
}
