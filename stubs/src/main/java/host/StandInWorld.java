// Example host (stand-in for the game and its mod loader): boots the small stand-in world (registries, data pack, server and levels).
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.attribute.EnvironmentAttributeMap;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * The static registries are filled once per JVM, as the game's bootstrap does; every server gets fresh
 * data registries (biomes, enchantments), tags and loot tables read from data/ on the classpath.
 */
public final class StandInWorld {
    private static final int OVERWORLD_GROUND = 64;
    private static final int NETHER_GROUND = 32;
    private static final int END_GROUND = 49;
    /** Each biome covers a band this many blocks wide along x (overworld: plains, forest, desert, ...). */
    private static final int BAND_WIDTH = 64;

    static EntityType<Player> PLAYER;

    /** Attributes, items, entity types and their default attributes; only the first call registers them. */
    private static synchronized void bootstrap() {
        if (PLAYER != null) {
            return;
        }
        // Vanilla's Attributes and Items classes register theirs when loaded, as the game's bootstrap does.
        Holder<Attribute> health = Attributes.MAX_HEALTH;
        Holder<Attribute> speed = Attributes.MOVEMENT_SPEED;
        Holder<Attribute> damage = Attributes.ATTACK_DAMAGE;
        Holder<Attribute> armor = attribute("armor", 0, 0, 30);
        Holder<Attribute> toughness = attribute("armor_toughness", 0, 0, 20);
        Holder<Attribute> knockback = attribute("knockback_resistance", 0, 0, 1);
        Holder<Attribute> attackKnockback = attribute("attack_knockback", 0, 0, 5);
        Holder<Attribute> follow = attribute("follow_range", 32, 0, 2048);
        Holder<Attribute> absorption = attribute("max_absorption", 0, 0, 2048);
        Holder<Attribute> scale = attribute("scale", 1, 0.0625, 16);
        Holder<Attribute> step = attribute("step_height", 0.6, 0, 10);
        Holder<Attribute> gravity = attribute("gravity", 0.08, -1, 1);
        Holder<Attribute> safeFall = attribute("safe_fall_distance", 3, -1024, 1024);
        Holder<Attribute> jump = attribute("jump_strength", 0.42, 0, 32);
        Holder<Attribute> reinforcements = attribute("spawn_reinforcements", 0, 0, 1);

        Items.AIR.asItem(); // loads Items
        for (String name : List.of("rotten_flesh", "iron_ingot", "carrot", "potato", "baked_potato", "bone", "arrow",
                "gunpowder", "leather", "beef", "cooked_beef", "mutton", "cooked_mutton", "white_wool", "blaze_rod",
                "diamond", "nether_star")) {
            item(name, new Item(new Item.Properties()));
        }
        item("music_disc_13", new Item(new Item.Properties().stacksTo(1)));
        item("music_disc_cat", new Item(new Item.Properties().stacksTo(1)));
        item("armor_stand", new Item(new Item.Properties().stacksTo(16)));
        item("diamond_sword", new Item(new Item.Properties().durability(1561)));
        item("iron_helmet", new Item(new Item.Properties().durability(165)));
        // DataComponents that item data in the config may carry: damage, enchantment levels, name and unbreakable.
        Codec<Integer> levels = intRange(1, 255);
        component("damage", intRange(0, Integer.MAX_VALUE));
        // Keys are kept as plain strings and are never checked against the enchantment registry,
        // unlike the game's codec, so an unknown enchantment id still decodes. Levels outside 1 to
        // 255 fail, as in the game.
        component("enchantments", new Codec<Map<String, Integer>>() {
            @Override
            public <T> DataResult<Pair<Map<String, Integer>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> {
                    Map<String, Integer> read = new LinkedHashMap<>();
                    for (Pair<T, T> entry : entries.toList()) {
                        DataResult<Integer> value = levels.parse(ops, entry.getSecond());
                        if (value.isError()) {
                            return DataResult.error(value.error().orElseThrow().messageSupplier());
                        }
                        read.put(ops.getStringValue(entry.getFirst()).result().orElse(""), value.getOrThrow());
                    }
                    return DataResult.success(Pair.of(read, ops.empty()));
                });
            }

            @Override
            public <T> DataResult<T> encode(Map<String, Integer> levels, DynamicOps<T> ops, T prefix) {
                Map<T, T> map = new LinkedHashMap<>();
                levels.forEach((id, value) -> map.put(ops.createString(id), ops.createInt(value)));
                return DataResult.success(ops.createMap(map));
            }
        });
        // A text component (plain text, or a compound with its text or translation key), and an empty compound.
        component("custom_name", new Codec<String>() {
            @Override
            public <T> DataResult<Pair<String, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<String> text = ops.getStringValue(input);
                for (String field : List.of("text", "translate")) {
                    text = text.isSuccess() ? text : ops.get(input, field).flatMap(ops::getStringValue);
                }
                return text.isSuccess() ? DataResult.success(Pair.of(text.getOrThrow(), ops.empty()))
                        : DataResult.error(() -> "Not a text component: " + input);
            }

            @Override
            public <T> DataResult<T> encode(String text, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createString(text));
            }
        });
        component("unbreakable", new Codec<Boolean>() {
            @Override
            public <T> DataResult<Pair<Boolean, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(entries -> entries.findAny().isEmpty()
                        ? DataResult.success(Pair.of(true, ops.empty()))
                        : DataResult.error(() -> "Expected an empty compound: " + input));
            }

            @Override
            public <T> DataResult<T> encode(Boolean unbreakable, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createMap(Map.of()));
            }
        });

        // LivingEntity.createLivingAttributes, Mob.createMobAttributes and Monster.createMonsterAttributes
        Supplier<AttributeSupplier.Builder> living = () -> AttributeSupplier.builder()
                .add(health).add(knockback).add(speed).add(armor).add(toughness).add(absorption).add(step)
                .add(scale).add(gravity).add(safeFall).add(jump);
        Supplier<AttributeSupplier.Builder> mob = () -> living.get().add(follow, 16)
                .add(attackKnockback);
        // Spawn rules as vanilla's, plainly: monsters in the dark, animals in the light, blazes in any light.
        SpawnPlacements.SpawnPredicate<Mob> dark = (t, level, reason, pos, random) -> level.getMaxLocalRawBrightness(pos) <= 7;
        // The game's animal rule also needs the block below to be in the animals-spawnable-on tag
        // (grass in the overworld). Here brightness above 8 alone lets cows and sheep spawn on any
        // ground.
        SpawnPlacements.SpawnPredicate<Mob> light = (t, level, reason, pos, random) -> level.getMaxLocalRawBrightness(pos) > 8;
        mob("zombie", MobCategory.MONSTER, 0.6F, 1.95F, mob.get().add(damage, 3).add(follow, 35).add(speed, 0.23)
                .add(armor, 2).add(reinforcements), dark);
        mob("skeleton", MobCategory.MONSTER, 0.6F, 1.99F, mob.get().add(damage).add(speed, 0.25), dark);
        mob("creeper", MobCategory.MONSTER, 0.6F, 1.7F, mob.get().add(damage).add(speed, 0.25), dark);
        mob("cow", MobCategory.CREATURE, 0.9F, 1.4F, mob.get().add(health, 10).add(speed, 0.2), light);
        mob("sheep", MobCategory.CREATURE, 0.9F, 1.3F, mob.get().add(health, 8).add(speed, 0.23), light);
        // The game's blaze rule ignores light but still refuses peaceful difficulty and checks the
        // block below. This one accepts every position.
        mob("blaze", MobCategory.MONSTER, 0.6F, 1.8F, mob.get().add(damage, 6).add(speed, 0.23).add(follow, 48),
                (t, level, reason, pos, random) -> true);
        type("armor_stand", EntityType.Builder.<LivingEntity>of(LivingEntity::new, MobCategory.MISC).sized(0.5F, 1.975F),
                living.get().add(step, 0));
        // Players join through the server, never through the type's factory (so summon refuses them).
        PLAYER = type("player", EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F)
                .noLootTable(), living.get().add(damage, 1).add(speed, 0.1));
    }

    /** A new server with the overworld, the_nether and the_end, its data registries, tags and loot tables. */
    public static MinecraftServer createServer() {
        bootstrap();
        RegistryAccess.Simple registries = new RegistryAccess.Simple();
        MappedRegistry<Biome> biomes = registries.add(Registries.BIOME);
        // These lists are a subset of the game's. Plains and forest lack pigs, chickens, spiders
        // and others, and the desert lacks husks and more. The nether wastes and the end get no
        // spawns at all, where the game spawns ghasts, endermen and others.
        String monsters = "skeleton 100 4 4,creeper 100 4 4";
        String grassland = "sheep 12 4 4,cow 8 4 4,zombie 95 4 4," + monsters;
        Holder<Biome> plains = biome(biomes, Biomes.PLAINS, grassland);
        Holder<Biome> forest = biome(biomes, Biomes.FOREST, grassland);
        Holder<Biome> desert = biome(biomes, Biomes.DESERT, "zombie 19 4 4," + monsters);
        Holder<Biome> netherWastes = biome(biomes, Biomes.NETHER_WASTES, "");
        Holder<Biome> theEnd = biome(biomes, Biomes.THE_END, "");
        Registry.register(registries.add(Registries.ENCHANTMENT), Enchantments.LOOTING, new Enchantment(
                Component.translatable("enchantment.minecraft.looting"), 3, Set.of(EquipmentSlot.MAINHAND)));
        bindTags(biomes);
        bindTags(BuiltInRegistries.ENTITY_TYPE);
        bindTags(BuiltInRegistries.ITEM);
        Map<ResourceKey<LootTable>, LootTable> lootTables = new LinkedHashMap<>();
        dataFiles("loot_table").forEach((id, json) -> lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id),
                new LootTable(json.getAsJsonObject())));

        MinecraftServer server = new MinecraftServer(registries, new ReloadableServerRegistries.Holder(lootTables));
        server.addLevel(new ServerLevel(server, Level.OVERWORLD, new BiomeSource(List.of(plains, forest, desert),
                BAND_WIDTH), OVERWORLD_GROUND, true));
        server.addLevel(new ServerLevel(server, Level.NETHER, new BiomeSource(List.of(netherWastes), BAND_WIDTH),
                NETHER_GROUND, false));
        server.addLevel(new ServerLevel(server, Level.END, new BiomeSource(List.of(theEnd), BAND_WIDTH),
                END_GROUND, false));
        return server;
    }

    /** Every data/<namespace>/<dir>/<path>.json on the classpath as <namespace>:<path>, sorted by id. */
    public static Map<Identifier, JsonElement> dataFiles(String dir) {
        Map<Identifier, JsonElement> files = new TreeMap<>(Identifier::compareTo);
        try {
            for (URL url : Collections.list(StandInWorld.class.getClassLoader().getResources("data"))) {
                List<Path> namespaces;
                try (Stream<Path> list = Files.list(path(url.toURI()))) {
                    namespaces = list.toList();
                }
                for (Path namespace : namespaces) {
                    Path base = namespace.resolve(dir);
                    if (!Files.isDirectory(base)) {
                        continue;
                    }
                    List<Path> found;
                    try (Stream<Path> walk = Files.walk(base)) {
                        found = walk.filter(p -> p.toString().endsWith(".json")).toList();
                    }
                    for (Path file : found) {
                        String path = base.relativize(file).toString().replace('\\', '/');
                        files.put(Identifier.fromNamespaceAndPath(namespace.getFileName().toString().replace("/", ""),
                                path.substring(0, path.length() - 5)), JsonParser.parseString(Files.readString(file)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    private static Path path(URI uri) throws IOException {
        try {
            return Path.of(uri);
        } catch (FileSystemNotFoundException e) {
            FileSystems.newFileSystem(uri, Map.of());
            return Path.of(uri);
        }
    }

    /** Binds the registry's tags from data/<namespace>/tags/<registry path>/, "#tag" members included. */
    private static <T> void bindTags(Registry<T> registry) {
        // Unlike the game's tag loader, files for the same tag from several classpath roots are
        // not merged. The sorted map from dataFiles keeps only the last one read, and a "replace"
        // field is ignored.
        Map<Identifier, JsonElement> files = dataFiles("tags/" + registry.key().identifier().getPath());
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        for (Identifier id : files.keySet()) {
            members(registry, files, id, tags);
        }
        registry.bindTags(tags);
    }

    private static <T> List<Holder<T>> members(Registry<T> registry, Map<Identifier, JsonElement> files, Identifier id,
            Map<TagKey<T>, List<Holder<T>>> tags) {
        TagKey<T> key = TagKey.create(registry.key(), id);
        List<Holder<T>> members = tags.get(key);
        if (members != null) {
            return members;
        }
        JsonElement file = files.get(id);
        if (file == null) {
            throw new IllegalStateException("Unknown tag #" + id + " in " + registry);
        }
        members = new ArrayList<>();
        tags.put(key, members);
        // Every entry must be a string naming a registered entry or another tag. The game's
        // optional entries, written as objects with "id" and "required": false, are not supported
        // here. Getting a string from such an object throws, and an unknown id throws instead of
        // being skipped.
        for (JsonElement value : file.getAsJsonObject().getAsJsonArray("values")) {
            String text = value.getAsString();
            if (text.startsWith("#")) {
                members.addAll(members(registry, files, Identifier.parse(text.substring(1)), tags));
            } else {
                members.add(registry.get(Identifier.parse(text))
                        .orElseThrow(() -> new IllegalStateException("Unknown " + text + " in tag #" + id)));
            }
        }
        return members;
    }

    /** A biome whose natural spawns are "type weight min max" entries, comma separated. */
    private static Holder<Biome> biome(MappedRegistry<Biome> registry, ResourceKey<Biome> key, String spawns) {
        MobSpawnSettings.Builder settings = new MobSpawnSettings.Builder();
        for (String entry : spawns.isEmpty() ? new String[0] : spawns.split(",")) {
            String[] f = entry.split(" ");
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(Identifier.withDefaultNamespace(f[0]))
                    .orElseThrow();
            settings.addSpawn(type.getCategory(), Integer.parseInt(f[1]), new MobSpawnSettings.SpawnerData(type,
                    UniformInt.of(Integer.parseInt(f[2]), Integer.parseInt(f[3]))));
        }
        return Registry.registerForHolder(registry, key, new Biome(EnvironmentAttributeMap.builder()
                .set(EnvironmentAttributes.NATURAL_MOB_SPAWNS, settings.build()).build()));
    }

    private static Holder<Attribute> attribute(String name, double defaultValue, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE, Identifier.withDefaultNamespace(name),
                new RangedAttribute("attribute.name." + name, defaultValue, min, max));
    }

    private static <V> void component(String name, Codec<V> codec) {
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                (DataComponentType<V>) () -> codec);
    }

    private static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<Integer, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).flatMap(n -> n.intValue() >= min && n.intValue() <= max
                        ? DataResult.success(Pair.of(n.intValue(), ops.empty()))
                        : DataResult.error(() -> "Value " + n + " outside of range [" + min + ":" + max + "]"));
            }

            @Override
            public <T> DataResult<T> encode(Integer value, DynamicOps<T> ops, T prefix) {
                return DataResult.success(ops.createInt(value));
            }
        };
    }

    private static void item(String name, Item item) {
        Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), item);
    }

    private static void mob(String name, MobCategory category, float width, float height,
            AttributeSupplier.Builder attributes, SpawnPlacements.SpawnPredicate<Mob> rule) {
        EntityType<Mob> type = type(name, EntityType.Builder.<Mob>of(Mob::new, category).sized(width, height),
                attributes);
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, rule);
        item(name + "_spawn_egg", new SpawnEggItem(type, new Item.Properties()));
    }

    private static <T extends LivingEntity> EntityType<T> type(String name, EntityType.Builder<T> builder,
            AttributeSupplier.Builder attributes) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
        DefaultAttributes.put(type, attributes.build());
        return type;
    }
}
