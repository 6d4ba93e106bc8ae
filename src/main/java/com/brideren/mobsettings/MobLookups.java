/*
 * Finds which item ids an entity type's default loot table can yield, and which biomes in each
 * loaded level list the entity as a natural spawn. Drops are found by encoding the resolved loot
 * table to JSON with registry-aware ops and walking that tree depth-first. Item tags are expanded
 * to their members, and nested table references are followed through a shared seen set. Spawns
 * start from each biome's natural mob spawn attribute, pass through MobSpawns.applyDimensionRules,
 * and are then read back with their weights. The per-entity count maps are computed on first
 * request and held in volatile fields until clearCache resets them.
 */
package com.brideren.mobsettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Works out what a mob can drop and where it can spawn, as a pure read of the loot tables and the
 * active per-world biome spawn attribute.
 */
public final class MobLookups {

    /**
     * A null value means "not computed yet". Volatile makes a fill or a reset by one thread
     * visible to the others; two racing callers may each build a map, and the later write replaces
     * the earlier one.
     */
    private static volatile Map<EntityType<?>, Integer> cachedDropCounts;
    private static volatile Map<EntityType<?>, Integer> cachedSpawnCounts;

    private MobLookups() {}

    /**
     * Drop counts for every entity, cached.
     */
    public static Map<EntityType<?>, Integer> cachedDropCounts(MinecraftServer server) {
        // The volatile field is read once into a local, so the null check and the return see the
        // same map even if clearCache runs in between.
        Map<EntityType<?>, Integer> counts = cachedDropCounts;
        if (counts == null) {
            // Map.copyOf stores an unmodifiable copy, so callers cannot alter the shared cache.
            cachedDropCounts = counts = Map.copyOf(dropCounts(server));
        }
        return counts;
    }

    /**
     * Spawn biome counts for every entity, cached.
     */
    public static Map<EntityType<?>, Integer> cachedSpawnCounts(MinecraftServer server) {
        Map<EntityType<?>, Integer> counts = cachedSpawnCounts;
        if (counts == null) {
            cachedSpawnCounts = counts = Map.copyOf(spawnCounts(server));
        }
        return counts;
    }

    /**
     * Resets the caches.
     */
    public static void clearCache() {
        // The next cached call rebuilds each map against whatever server it is given.
        cachedDropCounts = null;
        cachedSpawnCounts = null;
    }

    /**
     * The item ids a mob actually drops, gathered from its resolved loot table with tags flattened to members.
     */
    public static List<Identifier> drops(MinecraftServer server, EntityType<?> type) {
        // The TreeSet removes duplicates and keeps ids in natural order, so the returned list is
        // sorted and has no repeats even when several pools drop the same item.
        Set<Identifier> items = new TreeSet<>();
        // Encoding the table needs registry access, so that registry-backed values inside it can
        // be written out.
        RegistryOps<JsonElement> ops = server.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        // An entity type with no default loot table yields an empty list. Each top-level lookup
        // starts with a fresh seen set.
        type.getDefaultLootTable().ifPresent(key -> collect(server, ops, key, items, new HashSet<>()));
        return List.copyOf(items);
    }

    /**
     * Every item a table can produce.
     */
    private static void collect(
            MinecraftServer server, RegistryOps<JsonElement> ops,
            ResourceKey<LootTable> key, Set<Identifier> items, Set<ResourceKey<LootTable>> seen) {
        // The seen set stops tables that reference themselves or each other from recursing
        // forever; each table key is walked at most once per lookup.
        if (!seen.add(key)) {
            return;
        }
        LootTable table = server.reloadableRegistries().getLootTable(key);
        // A key that resolves to the EMPTY table adds nothing.
        if (table == LootTable.EMPTY) {
            return;
        }
        // If encoding fails, result() is empty, and that table silently contributes no items.
        LootTable.DIRECT_CODEC.encodeStart(ops, table).result()
                .ifPresent(json -> walk(server, ops, json, items, seen));
    }

    /**
     * Arrays are walked element by element, and primitives and nulls are ignored. Each object is
     * first checked for the shape of a loot entry, then all of its properties except "name" are
     * walked, so entries nested in pools, children or alternatives are reached.
     */
    private static void walk(
            MinecraftServer server, RegistryOps<JsonElement> ops, JsonElement json,
            Set<Identifier> items, Set<ResourceKey<LootTable>> seen) {
        if (json.isJsonArray()) {
            for (JsonElement element : json.getAsJsonArray()) {
                walk(server, ops, element, items, seen);
            }
            return;
        }
        if (!json.isJsonObject()) {
            return;
        }
        JsonObject object = json.getAsJsonObject();
        String type = string(object, "type");
        // A nested loot_table entry carries its table under "value" instead of "name".
        JsonElement name = object.has("name") ? object.get("name") : object.get("value");
        // Any object carrying both a type and a name (or value) is treated as a loot entry.
        if (type != null && name != null) {
            // Parsing normalises a type written without a namespace; for example, "item" becomes
            // "minecraft:item" and still matches the case labels.
            switch (Identifier.parse(type).toString()) {
                case "minecraft:item" -> {
                    Identifier id = Identifier.tryParse(name.getAsString());
                    // The item registry's default key is excluded, so it never appears as a drop.
                    if (id != null && !id.equals(BuiltInRegistries.ITEM.getDefaultKey())) {
                        items.add(id);
                    }
                }
                case "minecraft:tag" -> {
                    Identifier id = Identifier.tryParse(name.getAsString());
                    if (id != null) {
                        // Tag members are resolved against the current tag bindings; an unknown
                        // tag yields no items.
                        for (Holder<Item> item : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM, id))) {
                            item.unwrapKey().ifPresent(k -> items.add(k.identifier()));
                        }
                    }
                }
                case "minecraft:loot_table" -> {
                    // A primitive value is an id of another table, which is followed through
                    // collect with the shared seen set. Anything else is an inline table and is
                    // walked in place.
                    if (name.isJsonPrimitive()) {
                        Identifier id = Identifier.tryParse(name.getAsString());
                        if (id != null) {
                            collect(server, ops, ResourceKey.create(Registries.LOOT_TABLE, id), items, seen);
                        }
                    } else {
                        walk(server, ops, name, items, seen);
                    }
                }
                default -> { }
            }
        }
        // No "name" property is ever descended into.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (!entry.getKey().equals("name")) {
                walk(server, ops, entry.getValue(), items, seen);
            }
        }
    }

    /**
     * Returns null for a missing or non-primitive value, so an object whose "type" is itself an
     * object is never treated as an entry.
     */
    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * The dimensions and biomes the mob can spawn in, with the chance each biome offers.
     */
    public static List<Spawn> spawns(MinecraftServer server, EntityType<?> type) {
        // Per-level results are concatenated in the order getAllLevels yields the levels.
        List<Spawn> result = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            result.addAll(spawns(level, type));
        }
        return result;
    }

    /**
     * One dimension's spawn biomes.
     */
    public static List<Spawn> spawns(ServerLevel level, EntityType<?> type) {
        Identifier dimension = level.dimension().identifier();
        MobCategory category = type.getCategory();
        List<Spawn> result = new ArrayList<>();
        // Biomes are sorted by id string so rows come out in a stable order; biomes without a
        // registry key sort as "unknown".
        List<Holder<Biome>> biomes = level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes().stream()
                .sorted(Comparator.comparing(MobLookups::id))
                .toList();
        for (Holder<Biome> biome : biomes) {
            // The event is built at the origin, and its list starts as the biome's spawners for
            // the entity's own category.
            LevelEvent.PotentialSpawns spawns = new LevelEvent.PotentialSpawns(
                    level, category, BlockPos.ZERO, biomeSpawns(biome).getMobsToSpawn(category));
            // Dimension rules may change the list before totals are taken, so both weight and
            // total reflect the modified list.
            MobSpawns.applyDimensionRules(spawns, dimension, () -> biome);
            // The total covers every entry in the category. For example, weights 100, 50 and 50
            // give a total of 200, and a mob with weight 50 is recorded as 50 out of 200.
            int total = 0;
            for (Weighted<MobSpawnSettings.SpawnerData> entry : spawns.getSpawnerDataList()) {
                total += entry.weight();
            }
            // A type that appears in several entries yields one Spawn per entry.
            for (Weighted<MobSpawnSettings.SpawnerData> entry : spawns.getSpawnerDataList()) {
                if (entry.value().type() == type) {
                    result.add(new Spawn(dimension, biome, entry.value(), entry.weight(), total));
                }
            }
        }
        return result;
    }

    /**
     * The active per-world biome spawn attribute.
     */
    static MobSpawnSettings biomeSpawns(Holder<Biome> biome) {
        // Starts from the attribute's default value and applies the biome's modifiers to it.
        return biome.value().getModifiedEnvironmentAttributes().applyModifier(EnvironmentAttributes.NATURAL_MOB_SPAWNS,
                EnvironmentAttributes.NATURAL_MOB_SPAWNS.defaultValue());
    }

    private static String id(Holder<Biome> biome) {
        return biome.unwrapKey().map(key -> key.identifier().toString()).orElse("unknown");
    }

    /**
     * How many distinct items each mob drops.
     */
    public static Map<EntityType<?>, Integer> dropCounts(MinecraftServer server) {
        Map<EntityType<?>, Integer> counts = new HashMap<>();
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            int count = drops(server, type).size();
            if (count > 0) {
                counts.put(type, count);
            }
        }
        return counts;
    }

    /**
     * How many biomes each mob can spawn in.
     */
    public static Map<EntityType<?>, Integer> spawnCounts(MinecraftServer server) {
        // Counts one per level and biome pair, so a biome present in two levels counts twice.
        // Unlike spawns, this checks every mob category, not only the entity's own.
        Map<EntityType<?>, Integer> counts = new HashMap<>();
        for (ServerLevel level : server.getAllLevels()) {
            Identifier dimension = level.dimension().identifier();
            for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
                // Collecting into a set first means a mob listed in several categories or entries
                // of one biome still counts that biome once.
                Set<EntityType<?>> here = new HashSet<>();
                for (MobCategory category : MobCategory.values()) {
                    LevelEvent.PotentialSpawns spawns = new LevelEvent.PotentialSpawns(
                            level, category, BlockPos.ZERO, biomeSpawns(biome).getMobsToSpawn(category));
                    MobSpawns.applyDimensionRules(spawns, dimension, () -> biome);
                    for (Weighted<MobSpawnSettings.SpawnerData> entry : spawns.getSpawnerDataList()) {
                        here.add(entry.value().type());
                    }
                }
                for (EntityType<?> type : here) {
                    counts.merge(type, 1, Integer::sum);
                }
            }
        }
        return counts;
    }

    /**
     * One spawn opportunity: a dimension, biome and weight, out of the biome's total weight.
     */
    public record Spawn(Identifier dimension, Holder<Biome> biome, MobSpawnSettings.SpawnerData data, int weight, int total) {
        /**
         * Uses the same "unknown" fallback as the biome sort key.
         */
        public String biomeId() {
            return biome.unwrapKey().map(key -> key.identifier().toString()).orElse("unknown");
        }
    }
}
