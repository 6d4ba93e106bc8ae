/*
 * Builds the lists of choices that a client screen offers for entity, item, dimension, biome,
 * attribute, enchantment and data-component fields. Each choice is an id plus a display name, and
 * every list is sorted by id. Entity, item, attribute and data-component lists are built once from
 * the built-in registries and kept in static fields. Biome, enchantment and entity-selector lists
 * come from the loaded level's registries when a level exists, and otherwise from public static
 * constants read by reflection; only that fallback is cached. options is the main entry point,
 * while isKnown, displayName and help validate or label stored ids against the same lists.
 */
package com.brideren.mobsettings.client;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.neoforged.fml.ModList;

import org.jspecify.annotations.Nullable;

final class Suggestions {

    /**
     * Picks the list that options returns; SPAWNABLE_ENTITY is ENTITY without MISC-category types.
     */
    enum Kind { ENTITY, SPAWNABLE_ENTITY, ITEM, DIMENSION, BIOME, ATTRIBUTE }

    /**
     * id is the stored value and name is the shown text. matches compares the query unchanged
     * against id but against a lowercased name, so callers must pass an already lowercased query.
     * An empty query matches every option; "zom" matches id "minecraft:zombie".
     */
    record Option(String id, String name) {
        boolean matches(final String query) {
            return query.isEmpty()
                    || id.contains(query)
                    || name.toLowerCase(Locale.ROOT).contains(query);
        }
    }

    /**
     * These lazily filled caches use null to mean not built yet. None of them is locked, and apart
     * from entitySelectors none is ever cleared, so they reflect the registries at first use.
     */
    private static @Nullable List<Option> entities;
    private static @Nullable List<Option> spawnableEntities;
    private static @Nullable List<Option> items;
    private static @Nullable List<Option> attributes;
    private static @Nullable List<Option> vanillaBiomes;
    /**
     * Between calls this holds only the list built without a level, because selectors resets it to
     * null after building from a loaded level.
     */
    private static @Nullable List<Option> entitySelectors;
    private static @Nullable List<Option> vanillaEnchantments;
    private static @Nullable List<Option> dataComponents;

    private Suggestions() {
    }

    /**
     * entityContext is used only for ATTRIBUTE. DIMENSION and BIOME are resolved on every call
     * because they depend on the current connection or level.
     */
    static List<Option> options(final Kind kind, final @Nullable String entityContext) {
        return switch (kind) {
            case ENTITY -> entities != null ? entities : (entities = entityOptions(false));
            case SPAWNABLE_ENTITY -> spawnableEntities != null
                    ? spawnableEntities
                    : (spawnableEntities = entityOptions(true));
            case ITEM -> items != null ? items : (items = itemOptions());
            case DIMENSION -> dimensionOptions();
            case BIOME -> biomeOptions();
            case ATTRIBUTE -> attributeOptions(entityContext);
        };
    }

    /**
     * "#minecraft:skeletons" or "somemod:*" counts as a selector only for entity kinds; a '#'
     * value for BIOME is a biome tag and is handled separately by callers.
     */
    static boolean isSelector(final Kind kind, final String value) {
        return isEntity(kind) && (value.startsWith("#") || value.endsWith(":*"));
    }

    private static boolean isEntity(final Kind kind) {
        return kind == Kind.ENTITY || kind == Kind.SPAWNABLE_ENTITY;
    }

    static List<Option> selectors(final Kind kind) {
        if (!isEntity(kind)) {
            return List.of();
        }
        // A new list is built when nothing is cached or when a level is loaded, so level tags are
        // always read fresh while the no-level list is reused.
        if (entitySelectors == null || Minecraft.getInstance().level != null) {
            final List<Option> tags = new ArrayList<>();
            final ClientLevel level = Minecraft.getInstance().level;
            if (level != null) {
                // The level's registry lists every entity tag it knows, including tags added by
                // data packs.
                level.registryAccess().lookupOrThrow(Registries.ENTITY_TYPE).listTagIds()
                        .forEach(tag -> tags.add(entityTagOption(tag.location())));
            } else {
                // No level loaded: read the static tag constants.
                for (final Field field : EntityTypeTags.class.getFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == TagKey.class) {
                        try {
                            tags.add(entityTagOption(((TagKey<?>) field.get(null)).location()));
                        } catch (final IllegalAccessException ignored) {
                            // Skip an inaccessible field.
                        }
                    }
                }
            }

            // Each namespace in the entity registry yields one wildcard option, so "minecraft:*"
            // appears once however many vanilla types exist.
            final Stream<Option> mods = BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                    .map(Identifier::getNamespace).distinct()
                    .map(namespace -> new Option(namespace + ":*", modName(namespace)));

            // Mod wildcards come first, then tags, and each group is sorted by id on its own.
            entitySelectors = Stream.concat(sorted(mods).stream(), sorted(tags.stream()).stream()).toList();
            if (level != null) {
                // Tags read from a loaded level are not cached; only the static fallback is.
                final List<Option> result = entitySelectors;
                // Clearing the field makes the next call without a level rebuild the static
                // fallback rather than reuse level-specific tags.
                entitySelectors = null;
                return result;
            }
        }
        return entitySelectors;
    }

    private static Option entityTagOption(final Identifier id) {
        return new Option("#" + id, Component.translatable("mobsettings.ui.entityTag", "#" + id).getString());
    }

    /**
     * Uses the display name of the mod whose id equals the namespace, or the bare namespace if no
     * mod has that id, inside the translated label.
     */
    private static String modName(final String namespace) {
        final String name = ModList.get().getModContainerById(namespace)
                .map(mod -> mod.getModInfo().getDisplayName())
                .orElse(namespace);
        return Component.translatable("mobsettings.ui.entityMod", name).getString();
    }

    /**
     * Tag selectors only need a parseable identifier after '#'; the tag itself is not checked.
     * Wildcards must equal a namespace wildcard from selectors.
     */
    static boolean isKnown(final Kind kind, final String id) {
        if (isSelector(kind, id)) {
            return id.startsWith("#")
                    ? Identifier.tryParse(id.substring(1)) != null
                    : selectors(kind).stream().anyMatch(o -> o.id().equals(id));
        }
        // Biome tags lose their '#' here, so like plain biome ids they are accepted once they
        // parse.
        final String value = kind == Kind.BIOME && id.startsWith("#") ? id.substring(1) : id;
        final Identifier parsed = Identifier.tryParse(value);
        if (parsed == null) {
            return false;
        }
        return switch (kind) {
            // The parsed id is compared in its normalised form, so a short id such as "zombie"
            // matches "minecraft:zombie". Types without default attributes are not in the list and
            // are reported unknown.
            case ENTITY, SPAWNABLE_ENTITY -> options(kind, null).stream()
                    .anyMatch(o -> o.id().equals(parsed.toString()));
            case ITEM -> BuiltInRegistries.ITEM.containsKey(parsed);
            case DIMENSION, BIOME -> true;
            case ATTRIBUTE -> BuiltInRegistries.ATTRIBUTE.containsKey(parsed);
        };
    }

    private static List<Option> entityOptions(final boolean spawnableOnly) {
        // Only entity types with a default attribute supplier are offered, so types without
        // attributes never appear. spawnableOnly also drops the MISC category.
        return sorted(BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(DefaultAttributes::hasSupplier)
                .filter(type -> !spawnableOnly || type.getCategory() != MobCategory.MISC)
                .map(type -> new Option(
                        BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(),
                        type.getDescription().getString()
                )));
    }

    private static List<Option> itemOptions() {
        return sorted(BuiltInRegistries.ITEM.stream()
                .filter(item -> item != Items.AIR)
                .map(item -> new Option(BuiltInRegistries.ITEM.getKey(item).toString(), itemName(item))));
    }

    /**
     * With a level loaded the list is rebuilt on each call from the level's enchantment registry.
     * Without one, the vanilla keys from Enchantments are read once and cached.
     */
    static List<Option> enchantments() {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            return sorted(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElementIds()
                    .map(key -> enchantmentOption(key.identifier())));
        }
        // No level loaded: read the static vanilla enchantment keys.
        if (vanillaEnchantments == null) {
            final List<Option> found = new ArrayList<>();
            for (final Field field : Enchantments.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ResourceKey.class) {
                    try {
                        found.add(enchantmentOption(((ResourceKey<?>) field.get(null)).identifier()));
                    } catch (final IllegalAccessException ignored) {
                        // Skip an inaccessible field.
                    }
                }
            }
            vanillaEnchantments = sorted(found.stream());
        }
        return vanillaEnchantments;
    }

    private static Option enchantmentOption(final Identifier id) {
        // The name comes from the "enchantment.<namespace>.<path>" translation key.
        return new Option(
                id.toString(),
                Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath()).getString()
        );
    }

    /**
     * Transient component types and the ids in own are excluded. The name is the id itself, and
     * the list is built once.
     */
    static List<Option> dataComponents() {
        if (dataComponents == null) {
            // Components listed here are not offered.
            final List<String> own = List.of(
                    "minecraft:damage", "minecraft:custom_name",
                    "minecraft:unbreakable", "minecraft:enchantments");
            dataComponents = sorted(BuiltInRegistries.DATA_COMPONENT_TYPE.stream()
                    .filter(type -> !type.isTransient())
                    .map(type -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString())
                    .filter(id -> !own.contains(id))
                    .map(id -> new Option(id, id)));
        }
        return dataComponents;
    }

    private static String itemName(final Item item) {
        return Component.translatable(item.getDescriptionId()).getString();
    }

    /**
     * The full attribute list is cached once, while filtering by entity happens on every call
     * because the context changes.
     */
    private static List<Option> attributeOptions(final @Nullable String entityContext) {
        if (attributes == null) {
            attributes = sorted(BuiltInRegistries.ATTRIBUTE.stream().map(attribute -> new Option(
                    BuiltInRegistries.ATTRIBUTE.getKey(attribute).toString(),
                    Component.translatable(attribute.getDescriptionId()).getString()
            )));
        }

        final AttributeSupplier supplier = supplier(entityContext);
        if (supplier == null) {
            return attributes;
        }
        // With a known entity type, only show the attributes it carries.
        return attributes.stream()
                .filter(o -> supplier.hasAttribute(attribute(o.id())))
                .toList();
    }

    /**
     * Returns null when the id is null, unparseable, not registered, or names a type without a
     * default supplier.
     */
    private static @Nullable AttributeSupplier supplier(final @Nullable String entityId) {
        final Identifier id = entityId == null ? null : Identifier.tryParse(entityId);
        if (id == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            return null;
        }
        final EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        return DefaultAttributes.hasSupplier(type) ? DefaultAttributes.getSupplier(type) : null;
    }

    /**
     * Identifier.parse throws on a malformed id and orElseThrow on an unregistered one, so callers
     * first check isAttribute or pass registry ids.
     */
    private static Holder<Attribute> attribute(final String id) {
        return BuiltInRegistries.ATTRIBUTE.get(Identifier.parse(id)).orElseThrow();
    }

    private static boolean isAttribute(final String id) {
        final Identifier parsed = Identifier.tryParse(id);
        return parsed != null && BuiltInRegistries.ATTRIBUTE.containsKey(parsed);
    }

    /**
     * Returns {min, max} for a ranged attribute, and null for an unknown id or an attribute
     * without a range.
     */
    static double @Nullable [] attributeRange(final String attributeId) {
        if (!isAttribute(attributeId)) {
            return null;
        }
        return attribute(attributeId).value() instanceof final RangedAttribute ranged
                ? new double[]{ranged.getMinValue(), ranged.getMaxValue()}
                : null;
    }

    /**
     * Prefers the entity type's base value, such as a specific type's own max health, over the
     * attribute's generic default.
     */
    static @Nullable Double attributeDefault(final String entityId, final String attributeId) {
        if (!isAttribute(attributeId)) {
            return null;
        }
        final Holder<Attribute> attribute = attribute(attributeId);
        final AttributeSupplier supplier = supplier(entityId);
        if (supplier != null && supplier.hasAttribute(attribute)) {
            return supplier.getBaseValue(attribute);
        }
        // No supplier carrying this attribute: fall back to the attribute's own default.
        return attribute.value().getDefaultValue();
    }

    /**
     * The checks run in a set order: "*" first, then biome tags, then entity selectors, and
     * finally a lookup in the kind's option list. An unknown id is returned unchanged.
     */
    static String displayName(final Kind kind, final String id) {
        if (id.equals("*")) {
            return anyLabel(kind).getString();
        }
        if (kind == Kind.BIOME && id.startsWith("#")) {
            return tagName(id);
        }
        if (isSelector(kind, id)) {
            return id.startsWith("#")
                    ? Component.translatable("mobsettings.ui.entityTag", id).getString()
                    : modName(id.substring(0, id.length() - 2));
        }
        final Identifier parsed = Identifier.tryParse(id);
        // Normalising lets a short id find its full-id option. An unparseable id is compared as
        // given and usually falls through to itself.
        final String fullId = parsed == null ? id : parsed.toString();
        // ATTRIBUTE is looked up with no entity context, so every attribute can be named.
        return options(kind, null).stream()
                .filter(o -> o.id().equals(fullId))
                .findFirst()
                .map(Option::name)
                .orElse(id);
    }

    static Component anyLabel(final Kind kind) {
        final String suffix = switch (kind) {
            case ITEM -> "item";
            case DIMENSION -> "dimension";
            case BIOME -> "biome";
            // ENTITY, SPAWNABLE_ENTITY and ATTRIBUTE all share the "entity" label.
            default -> "entity";
        };
        return Component.translatable("mobsettings.ui.any." + suffix);
    }

    /**
     * Help exists only for "*" and for attributes whose "mobsettings.attribute.<namespace>.<path>"
     * key is present in the current language; otherwise the result is null.
     */
    static @Nullable Component help(final Kind kind, final String id) {
        if (id.equals("*")) {
            return Component.translatable("mobsettings.ui.any.help");
        }
        if (kind != Kind.ATTRIBUTE) {
            return null;
        }
        final Identifier parsed = Identifier.tryParse(id);
        if (parsed == null) {
            return null;
        }
        final String key = "mobsettings.attribute." + parsed.getNamespace() + "." + parsed.getPath();
        return Language.getInstance().has(key) ? Component.translatable(key) : null;
    }

    /**
     * When connected, the list holds the level keys the connection reports; otherwise it falls
     * back to the three vanilla dimensions.
     */
    private static List<Option> dimensionOptions() {
        final ClientPacketListener connection = Minecraft.getInstance().getConnection();
        final Stream<ResourceKey<Level>> keys = connection != null
                ? connection.levels().stream()
                : Stream.of(Level.OVERWORLD, Level.NETHER, Level.END);
        return sorted(keys.map(key -> {
            final Identifier id = key.identifier();
            final String translation = "mobsettings.dimension." + id.getNamespace() + "." + id.getPath();
            // An untranslated dimension shows its id as the name.
            return new Option(id.toString(), Language.getInstance().getOrDefault(translation, id.toString()));
        }));
    }

    /**
     * Biomes come first, then tags, each sorted on its own. Level-based lists are rebuilt on every
     * call, while only the no-level list is cached.
     */
    private static List<Option> biomeOptions() {
        final ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            final Registry<Biome> biomes = level.registryAccess().lookupOrThrow(Registries.BIOME);
            return Stream.concat(
                    sorted(biomes.listElementIds().map(key -> biomeOption(key.identifier()))).stream(),
                    sorted(biomes.listTagIds().map(tag -> tagOption(tag.location()))).stream()
            ).toList();
        }
        // No level loaded: read the static vanilla biome and tag keys.
        if (vanillaBiomes == null) {
            final List<Option> found = new ArrayList<>();
            final List<Option> tags = new ArrayList<>();
            // Public static ResourceKey constants of Biomes supply the vanilla biome ids.
            for (final Field field : Biomes.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ResourceKey.class) {
                    try {
                        found.add(biomeOption(((ResourceKey<?>) field.get(null)).identifier()));
                    } catch (final IllegalAccessException ignored) {
                        // Skip an inaccessible field.
                    }
                }
            }
            // Public static TagKey constants of BiomeTags supply the vanilla biome tags, which
            // gain a '#' prefix in tagOption.
            for (final Field field : BiomeTags.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == TagKey.class) {
                    try {
                        tags.add(tagOption(((TagKey<?>) field.get(null)).location()));
                    } catch (final IllegalAccessException ignored) {
                        // Skip an inaccessible field.
                    }
                }
            }
            vanillaBiomes = Stream.concat(sorted(found.stream()).stream(), sorted(tags.stream()).stream()).toList();
        }
        return vanillaBiomes;
    }

    private static Option biomeOption(final Identifier id) {
        return new Option(id.toString(), Component.translatable("biome." + id.getNamespace() + "." + id.getPath()).getString());
    }

    private static Option tagOption(final Identifier id) {
        return new Option("#" + id, tagName("#" + id));
    }

    private static String tagName(final String tag) {
        return Component.translatable("mobsettings.ui.biomeTag", tag).getString();
    }

    /**
     * Ids are ordered as plain strings, so "minecraft:cow" comes before "minecraft:zombie", and
     * namespaces group together.
     */
    private static List<Option> sorted(final Stream<Option> options) {
        return options.sorted(Comparator.comparing(Option::id)).toList();
    }
}
