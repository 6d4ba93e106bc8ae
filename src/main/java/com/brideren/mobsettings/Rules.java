package com.brideren.mobsettings;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * The config lists read as rules: one {@link Cache} per list, parsing its lines into the records
 * below the first time they're asked for and again whenever the list changes.
 *
 * <p>The fields, defaults and forms of each list are the ones its comment in {@link MSConfig}
 * gives; the short forms are laid out by {@link SpawnLines} before a line is read. A line that
 * doesn't parse is logged once and left out.
 */
public final class Rules {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final Identifier PLAYER = Identifier.fromNamespaceAndPath("minecraft", "player");

    /** Keys a template never carries: they belong to the mob that spawns, not to the line. */
    private static final List<String> IGNORED_ENTITY_KEYS = List.of("UUID", "Pos", "Motion", "Rotation", "id");

    public static final Cache<RemoveDrop> REMOVE_DROPS =
            new Cache<>(MSConfig.REMOVE_DROPS, Rules::removeDrop);
    public static final Cache<ExtraDrop> EXTRA_DROPS =
            new Cache<>(MSConfig.EXTRA_DROPS, Rules::extraDrop);
    public static final Cache<AddSpawn> ADD_SPAWNS =
            new Cache<>(MSConfig.ADD_SPAWNS, Rules::addSpawn);
    public static final Cache<RemoveSpawn> REMOVE_SPAWNS =
            new Cache<>(MSConfig.REMOVE_SPAWNS, Rules::removeSpawn);
    public static final Cache<GroupSize> GROUP_SIZES =
            new Cache<>(MSConfig.GROUP_SIZES, Rules::groupSize);
    public static final Cache<AttributeOverride> ATTRIBUTE_OVERRIDES =
            new Cache<>(MSConfig.ATTRIBUTE_OVERRIDES, Rules::attributeOverride);
    public static final Cache<DamageModifier> DAMAGE_MODIFIERS =
            new Cache<>(MSConfig.DAMAGE_MODIFIERS, Rules::damageModifier);
    public static final Cache<ExperienceModifier> EXPERIENCE_MODIFIERS =
            new Cache<>(MSConfig.EXPERIENCE_MODIFIERS, Rules::experienceModifier);
    public static final Cache<DespawnRange> DESPAWN_RANGES =
            new Cache<>(MSConfig.DESPAWN_RANGES, Rules::despawnRange);
    public static final Cache<LightRestriction> LIGHT_SPAWN_RESTRICTIONS =
            new Cache<>(MSConfig.LIGHT_SPAWN_RESTRICTIONS, Rules::lightRestriction);

    private Rules() {
    }

    // ===== Matching =====

    /** Whether the rule's entity field covers the type. {@code *} covers every type, players too. */
    public static boolean matches(EntityRule rule, EntityType<?> type) {
        if (rule.type() != null) {
            return rule.type() == type;
        }
        if (rule.tag() != null) {
            return type.is(rule.tag());
        }
        if (rule.namespace() != null) {
            Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            return id != null && id.getNamespace().equals(rule.namespace());
        }
        return true;
    }

    /**
     * Like {@link #matches(EntityRule, EntityType)}, except that {@code *}, a namespace or a tag
     * never covers the player: only {@code minecraft:player} itself does.
     */
    public static boolean matchesMob(EntityRule rule, EntityType<?> type) {
        if (rule.type() == null && PLAYER.equals(BuiltInRegistries.ENTITY_TYPE.getKey(type))) {
            return false;
        }
        return matches(rule, type);
    }

    /** Whether a rule's dimension covers the dimension; null (every dimension) covers them all. */
    public static boolean matches(@Nullable Identifier rule, Identifier dimension) {
        return rule == null || rule.equals(dimension);
    }

    // ===== The rules =====

    /**
     * An entity field: exactly one of type (an id), tag ({@code #tag}) and namespace
     * ({@code modid:*}) is set, or none of them for {@code *}.
     */
    public record EntityRule(@Nullable EntityType<?> type, @Nullable TagKey<EntityType<?>> tag,
                             @Nullable String namespace) {
        /** 3 for an id, 2 for a tag, 1 for a namespace and 0 for {@code *}. */
        public int specificity() {
            return type != null ? 3 : tag != null ? 2 : namespace != null ? 1 : 0;
        }
    }

    /** A biome field: one biome, a biome tag, or every biome when neither is set. */
    public record BiomeRule(@Nullable Identifier id, @Nullable TagKey<Biome> tag) {
        static final BiomeRule ANY = new BiomeRule(null, null);

        public boolean matches(Holder<Biome> biome) {
            if (tag != null) {
                return biome.is(tag);
            }
            return id == null || biome.is(id);
        }
    }

    /** removeDrops: entity_id|item_id|[chance]|[dimension_id]. A null item is every drop. */
    public record RemoveDrop(EntityRule entity, @Nullable Item item, double chance, @Nullable Identifier dimension) {
    }

    /** extraDrops: entity_id|item_id|[count]|[chance]|[looting]|[dimension_id]. */
    public record ExtraDrop(EntityRule entity, Item item, @Nullable ItemTemplate template, int count,
                            double chance, boolean looting, @Nullable Identifier dimension) {
    }

    /** addSpawns: entity_id|[dimension_id]|[biome]|weight|[min_group]|[max_group]|[use_spawn_rules]. */
    public record AddSpawn(EntityType<?> entity, @Nullable EntityTemplate template, @Nullable Identifier dimension,
                           BiomeRule biome, int weight, int min, int max, boolean useSpawnRules) {
    }

    /** removeSpawns: entity_id|[dimension_id]|[biome]|[percent]. keep is the share of the weight left. */
    public record RemoveSpawn(EntityRule entity, @Nullable Identifier dimension, BiomeRule biome, double keep) {
    }

    /** spawnGroupSizes: entity_id|[dimension_id]|[biome]|min_group|[max_group]. */
    public record GroupSize(EntityRule entity, @Nullable Identifier dimension, BiomeRule biome, int min, int max) {
    }

    /** attributeOverrides: entity_id|[dimension_id]|attribute_id|value. */
    public record AttributeOverride(EntityRule entity, @Nullable Identifier dimension, Holder<Attribute> attribute,
                                    double value) {
    }

    /** damageModifiers: entity_id|[dealt]|[taken]|[dimension_id]. A null side is left as it is. */
    public record DamageModifier(EntityRule entity, @Nullable Double dealt, @Nullable Double taken,
                                 @Nullable Identifier dimension) {
    }

    /** experienceModifiers: entity_id|[dimension_id]|multiplier. */
    public record ExperienceModifier(EntityRule entity, @Nullable Identifier dimension, double multiplier) {
    }

    /** despawnRanges: entity_id|range|[dimension_id]. */
    public record DespawnRange(EntityRule entity, double range, @Nullable Identifier dimension) {
    }

    /** lightSpawnRestrictions: entity_id|[minLight]|[maxLight]|[dimension_id]|[biome]. */
    public record LightRestriction(EntityRule entity, int min, int max, @Nullable Identifier dimension,
                                   BiomeRule biome) {
    }

    /**
     * The components an extraDrops item carries, the way /give writes them. The item stack is
     * built against the registries it drops in; data the game rejects gives no stack and a
     * warning, once.
     */
    public static final class ItemTemplate {
        private final String text;
        private final CompoundTag tag;
        private volatile boolean warned;

        private ItemTemplate(String text, CompoundTag tag) {
            this.text = text;
            this.tag = tag;
        }

        /** A new stack of one item, or null when the data isn't valid with these registries. */
        public @Nullable ItemStack create(RegistryAccess registries) {
            var result = ItemStack.CODEC.parse(registries.createSerializationContext(NbtOps.INSTANCE), tag.copy());
            ItemStack stack = result.result().orElse(null);
            if (stack == null || stack.isEmpty()) {
                warn(result.error().map(error -> error.message()).orElse("the item is empty"));
                return null;
            }
            return stack;
        }

        private void warn(String problem) {
            if (!warned) {
                warned = true;
                LOGGER.warn("The game rejects the item data of extraDrops item {}, so it drops nothing: {}", text, problem);
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * The {@code {...}} data an addSpawns mob carries, without UUID, Pos, Motion, Rotation and id.
     * Its equipment is checked against the registries it's used with; equipment the game rejects
     * gives no data and a warning, once.
     */
    public static final class EntityTemplate {
        private final String text;
        private final CompoundTag tag;
        private volatile boolean warned;

        private EntityTemplate(String text, CompoundTag tag) {
            this.text = text;
            this.tag = tag;
        }

        /** A copy of the data to merge onto a mob, or null when its equipment isn't valid here. */
        public @Nullable CompoundTag data(RegistryAccess registries) {
            CompoundTag equipment = tag.getCompound("equipment").orElse(null);
            if (equipment != null) {
                var ops = registries.createSerializationContext(NbtOps.INSTANCE);
                for (String slot : equipment.keySet()) {
                    // Parse checked that every slot holds a compound.
                    CompoundTag item = equipment.getCompound(slot).orElseThrow();
                    var result = ItemStack.CODEC.parse(ops, item.copy());
                    if (result.result().isEmpty()) {
                        warn(slot + ": " + result.error().map(error -> error.message()).orElse("not an item"));
                        return null;
                    }
                }
            }
            return tag.copy();
        }

        private void warn(String problem) {
            if (!warned) {
                warned = true;
                LOGGER.warn("The game rejects the equipment of addSpawns mob {}, so it spawns without its data: {}",
                        text, problem);
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }

    // ===== The cache =====

    /**
     * One config list read as rules. get() parses the loaded lines the first time and again only
     * when the list changes; blank lines are skipped, and a line that doesn't parse is logged once
     * and left out.
     */
    public static final class Cache<T> {
        private final ModConfigSpec.ConfigValue<List<? extends String>> config;
        private final Parser<T> parser;
        /** Lines already reported as invalid, so a line is logged once however often it's read. */
        private final Set<String> reported = ConcurrentHashMap.newKeySet();
        /** Replaced whole, so a reader never sees a list half-parsed. */
        private volatile @Nullable Parsed<T> parsed;

        private Cache(ModConfigSpec.ConfigValue<List<? extends String>> config, Parser<T> parser) {
            this.config = config;
            this.parser = parser;
        }

        /** The list's key in the config file, e.g. "addSpawns". */
        public String key() {
            return config.getPath().getLast();
        }

        public ModConfigSpec.ConfigValue<List<? extends String>> config() {
            return config;
        }

        /** The rule of one line, or null when the line isn't valid. Nothing is logged. */
        public @Nullable T parse(String line) {
            try {
                return parser.parse(line);
            } catch (Exception e) {
                return null;
            }
        }

        /** The rules of the loaded lines, in their order. */
        public List<T> get() {
            List<? extends String> lines = config.get();
            Parsed<T> current = parsed;
            if (current == null || !current.lines().equals(lines)) {
                current = new Parsed<>(List.copyOf(lines), parseAll(lines));
                parsed = current;
            }
            return current.rules();
        }

        private List<T> parseAll(List<? extends String> lines) {
            List<T> rules = new ArrayList<>();
            for (String line : lines) {
                if (line.isBlank()) {
                    continue;
                }
                try {
                    rules.add(parser.parse(line));
                } catch (Exception e) {
                    if (reported.add(line)) {
                        LOGGER.warn("Ignoring {} line \"{}\": {}", key(), line,
                                e instanceof BadLine ? e.getMessage() : e.toString());
                    }
                }
            }
            return List.copyOf(rules);
        }
    }

    private record Parsed<T>(List<String> lines, List<T> rules) {
    }

    @FunctionalInterface
    private interface Parser<T> {
        T parse(String line) throws Exception;
    }

    /** Why a line isn't valid; the message goes to the log. */
    private static final class BadLine extends Exception {
        BadLine(String message) {
            super(message, null, false, false);
        }
    }

    // ===== One parser per list =====

    private static RemoveDrop removeDrop(String line) throws BadLine {
        String[] f = fields(line, 4, null);
        EntityRule entity = entity(f[0]);
        String itemField = f[1].trim();
        Item item = null;
        if (!itemField.equals("*")) {
            if (!SpawnLines.fieldData(itemField).isEmpty()) {
                throw new BadLine("removeDrops matches items by id only, without data");
            }
            item = item(itemField);
        }
        double chance = decimal(f[2], "chance", 0, 1, 1.0);
        return new RemoveDrop(entity, item, chance, dimension(f[3]));
    }

    private static ExtraDrop extraDrop(String line) throws BadLine {
        String[] f = fields(line, 6, null);
        EntityRule entity = entity(f[0]);
        String itemField = f[1].trim();
        Item item = item(SpawnLines.fieldId(itemField));
        String data = SpawnLines.fieldData(itemField);
        ItemTemplate template = data.isEmpty() ? null : itemTemplate(itemField, item, data);
        int count = integer(f[2], "count", 1, Integer.MAX_VALUE, 1);
        double chance = decimal(f[3], "chance", 0, 1, 1.0);
        boolean looting = flag(f[4], "looting");
        return new ExtraDrop(entity, item, template, count, chance, looting, dimension(f[5]));
    }

    private static AddSpawn addSpawn(String line) throws BadLine {
        String[] f = fields(line, 7, SpawnLines::addSpawn);
        String entityField = f[0].trim();
        String id = SpawnLines.fieldId(entityField).trim();
        // Read as any entity field; only a plain id names one type, not *, modid:* or a #tag.
        EntityType<?> type = entity(id).type();
        if (type == null) {
            throw new BadLine("addSpawns needs one entity id, not " + id);
        }
        if (type.getCategory() == MobCategory.MISC) {
            throw new BadLine(id + " is in the MISC category, which can't spawn naturally");
        }
        String data = SpawnLines.fieldData(entityField);
        EntityTemplate template = data.isEmpty() ? null : entityTemplate(entityField, data);
        int weight = integer(f[3], "weight", 1, Integer.MAX_VALUE, null);
        int min = integer(f[4], "min group", 1, Integer.MAX_VALUE, 1);
        int max = integer(f[5], "max group", min, Integer.MAX_VALUE, min);
        boolean useSpawnRules = flag(f[6], "use_spawn_rules");
        return new AddSpawn(type, template, dimension(f[1]), biome(f[2]), weight, min, max, useSpawnRules);
    }

    private static RemoveSpawn removeSpawn(String line) throws BadLine {
        if (SpawnLines.removesEverything(line)) {
            throw new BadLine("a line of only * is ignored; write *|*|* to remove every spawn");
        }
        String[] f = fields(line, 4, SpawnLines::removeSpawn);
        EntityRule entity = entity(f[0]);
        // Without a percent the spawn is removed entirely.
        double percent = decimal(f[3], "percent", 0, 100, 100.0);
        return new RemoveSpawn(entity, dimension(f[1]), biome(f[2]), 1 - percent / 100);
    }

    private static GroupSize groupSize(String line) throws BadLine {
        String[] f = fields(line, 5, SpawnLines::groupSize);
        EntityRule entity = entity(f[0]);
        int min = integer(f[3], "min group", 1, Integer.MAX_VALUE, null);
        int max = integer(f[4], "max group", min, Integer.MAX_VALUE, min);
        return new GroupSize(entity, dimension(f[1]), biome(f[2]), min, max);
    }

    private static AttributeOverride attributeOverride(String line) throws BadLine {
        String[] f = fields(line, 4, SpawnLines::attribute);
        EntityRule entity = entity(f[0]);
        Identifier id = id(f[2], "attribute");
        Holder<Attribute> attribute = BuiltInRegistries.ATTRIBUTE.get(id)
                .orElseThrow(() -> new BadLine("unknown attribute " + id));
        double value = decimal(f[3], "value", -Double.MAX_VALUE, Double.MAX_VALUE, null);
        return new AttributeOverride(entity, dimension(f[1]), attribute, value);
    }

    private static DamageModifier damageModifier(String line) throws BadLine {
        String[] f = fields(line, 4, null);
        EntityRule entity = entity(f[0]);
        Double dealt = SpawnLines.isDefault(f[1]) ? null : decimal(f[1], "dealt", 0, 1000, null);
        Double taken = SpawnLines.isDefault(f[2]) ? null : decimal(f[2], "taken", 0, 1000, null);
        if (dealt == null && taken == null) {
            throw new BadLine("set dealt, taken or both");
        }
        return new DamageModifier(entity, dealt, taken, dimension(f[3]));
    }

    private static ExperienceModifier experienceModifier(String line) throws BadLine {
        String[] f = fields(line, 3, SpawnLines::experience);
        EntityRule entity = entity(f[0]);
        double multiplier = decimal(f[2], "multiplier", 0, 1000, null);
        return new ExperienceModifier(entity, dimension(f[1]), multiplier);
    }

    private static DespawnRange despawnRange(String line) throws BadLine {
        String[] f = fields(line, 3, null);
        EntityRule entity = entity(f[0]);
        double range = decimal(f[1], "range", 0, Double.MAX_VALUE, null);
        return new DespawnRange(entity, range, dimension(f[2]));
    }

    private static LightRestriction lightRestriction(String line) throws BadLine {
        String[] f = fields(line, 5, null);
        EntityRule entity = entity(f[0]);
        int min = integer(f[1], "min light", 0, 15, 0);
        int max = integer(f[2], "max light", min, 15, 15);
        return new LightRestriction(entity, min, max, dimension(f[3]), biome(f[4]));
    }

    // ===== Fields =====

    /**
     * The line laid out in full field order and padded with empty fields to the list's count. A
     * line with more fields than the list has isn't valid.
     */
    private static String[] fields(String line, int count, @Nullable UnaryOperator<String> layout) throws BadLine {
        if (line.isBlank()) {
            throw new BadLine("the line is empty");
        }
        String[] fields = SpawnLines.split(SpawnLines.pad(layout == null ? line : layout.apply(line), count));
        if (fields.length > count) {
            throw new BadLine("it has " + fields.length + " fields, and this list takes at most " + count);
        }
        return fields;
    }

    /** An entity field: an id, #tag, modid:* or *. Data belongs to addSpawns only. */
    private static EntityRule entity(String field) throws BadLine {
        String text = field.trim();
        if (!SpawnLines.fieldData(text).isEmpty()) {
            throw new BadLine("only addSpawns reads entity data");
        }
        if (text.equals("*")) {
            return new EntityRule(null, null, null);
        }
        if (text.startsWith("#")) {
            // A tag is matched when the rule applies, since tags load after the config.
            return new EntityRule(null, TagKey.create(Registries.ENTITY_TYPE, id(text.substring(1), "entity tag")), null);
        }
        if (text.endsWith(":*")) {
            String namespace = text.substring(0, text.length() - 2);
            Identifier probe = Identifier.tryParse(namespace + ":x");
            if (namespace.isEmpty() || probe == null || !probe.getNamespace().equals(namespace)) {
                throw new BadLine("not a mod id: " + namespace);
            }
            return new EntityRule(null, null, namespace);
        }
        return new EntityRule(entityType(text), null, null);
    }

    private static EntityType<?> entityType(String text) throws BadLine {
        Identifier id = id(text, "entity");
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                .orElseThrow(() -> new BadLine("unknown entity " + id));
    }

    private static Item item(String text) throws BadLine {
        Identifier id = id(text, "item");
        return BuiltInRegistries.ITEM.getOptional(id).orElseThrow(() -> new BadLine("unknown item " + id));
    }

    /** A dimension field: null for every dimension. The id is taken as written. */
    private static @Nullable Identifier dimension(String field) throws BadLine {
        return everywhere(field) ? null : id(field, "dimension");
    }

    /** A biome field: one biome, a #tag, or every biome. The id is taken as written. */
    private static BiomeRule biome(String field) throws BadLine {
        if (everywhere(field)) {
            return BiomeRule.ANY;
        }
        String text = field.trim();
        if (text.startsWith("#")) {
            return new BiomeRule(null, TagKey.create(Registries.BIOME, id(text.substring(1), "biome tag")));
        }
        return new BiomeRule(id(text, "biome"), null);
    }

    private static boolean everywhere(String field) {
        return SpawnLines.isDefault(field) || field.trim().equals("*");
    }

    /** An id; without a namespace it's minecraft's. */
    private static Identifier id(String text, String what) throws BadLine {
        if (SpawnLines.isDefault(text)) {
            throw new BadLine("the " + what + " is required");
        }
        Identifier id = Identifier.tryParse(text.trim());
        if (id == null) {
            throw new BadLine("not a valid " + what + " id: " + text.trim());
        }
        return id;
    }

    /** A whole number from min to max; an unset field gives the fallback, or is refused without one. */
    private static int integer(String field, String name, int min, int max, @Nullable Integer fallback) throws BadLine {
        if (SpawnLines.isDefault(field)) {
            return required(fallback, name);
        }
        int value;
        try {
            value = Integer.parseInt(field.trim());
        } catch (NumberFormatException e) {
            throw new BadLine(name + " must be a whole number: " + field.trim());
        }
        if (value < min || value > max) {
            throw new BadLine(name + " must be " + range(min, max, Integer.MAX_VALUE) + ": " + value);
        }
        return value;
    }

    /** A number from min to max; an unset field gives the fallback, or is refused without one. */
    private static double decimal(String field, String name, double min, double max, @Nullable Double fallback)
            throws BadLine {
        if (SpawnLines.isDefault(field)) {
            return required(fallback, name);
        }
        double value;
        try {
            value = Double.parseDouble(field.trim());
        } catch (NumberFormatException e) {
            throw new BadLine(name + " must be a number: " + field.trim());
        }
        if (!Double.isFinite(value) || value < min || value > max) {
            throw new BadLine(name + " must be " + range(min, max, Double.MAX_VALUE) + ": " + field.trim());
        }
        return value;
    }

    private static <N> N required(@Nullable N fallback, String name) throws BadLine {
        if (fallback == null) {
            throw new BadLine("the " + name + " is required");
        }
        return fallback;
    }

    private static String range(double min, double max, double unbounded) {
        if (max == unbounded) {
            return min == -unbounded ? "a finite number" : "at least " + CommandText.number(min);
        }
        return "from " + CommandText.number(min) + " to " + CommandText.number(max);
    }

    /** T or F, F when unset. */
    private static boolean flag(String field, String name) throws BadLine {
        if (SpawnLines.isDefault(field)) {
            return false;
        }
        return switch (field.trim().toUpperCase(Locale.ROOT)) {
            case "T" -> true;
            case "F" -> false;
            default -> throw new BadLine(name + " must be T or F: " + field.trim());
        };
    }

    /**
     * Reads [component=value,...] into an item stack tag. The SNBT is checked here; whether the
     * components and their values exist is up to the registries the stack is created with.
     */
    private static ItemTemplate itemTemplate(String field, Item item, String data) throws BadLine {
        if (!data.startsWith("[") || !data.endsWith("]")) {
            throw new BadLine("item data must be [component=value,...]: " + data);
        }
        CompoundTag components = new CompoundTag();
        for (String part : SpawnLines.splitComponents(data.substring(1, data.length() - 1))) {
            String text = part.trim();
            if (text.isEmpty()) {
                continue;
            }
            if (text.startsWith("!")) {
                // A removed component, stored under its "!" key with an empty compound.
                components.put("!" + id(text.substring(1), "component"), new CompoundTag());
                continue;
            }
            int equals = text.indexOf('=');
            if (equals < 0) {
                throw new BadLine("component without a value: " + text);
            }
            Identifier component = id(text.substring(0, equals), "component");
            components.put(component.toString(), snbtValue(text.substring(equals + 1).trim()));
        }
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", 1);
        if (!components.isEmpty()) {
            tag.put("components", components);
        }
        return new ItemTemplate(field, tag);
    }

    /** Any SNBT value, read by wrapping it as {v:...}. */
    private static Tag snbtValue(String value) throws BadLine {
        try {
            return TagParser.parseCompoundFully("{v:" + value + "}").get("v");
        } catch (Exception e) {
            throw new BadLine("bad component value " + value + ": " + e.getMessage());
        }
    }

    /** Reads {...} entity data, leaving out the keys a template never sets. */
    private static EntityTemplate entityTemplate(String field, String data) throws BadLine {
        if (!data.startsWith("{")) {
            throw new BadLine("entity data must be {key:value,...}: " + data);
        }
        CompoundTag tag;
        try {
            tag = TagParser.parseCompoundFully(data);
        } catch (Exception e) {
            throw new BadLine("bad entity data: " + e.getMessage());
        }
        for (String key : IGNORED_ENTITY_KEYS) {
            tag.remove(key);
        }
        // Slots are named as the game names them; the items are checked against the registries
        // when the data is used.
        CompoundTag equipment = tag.getCompound("equipment").orElse(null);
        if (equipment != null) {
            for (String slot : equipment.keySet()) {
                try {
                    EquipmentSlot.byName(slot);
                } catch (IllegalArgumentException e) {
                    throw new BadLine("unknown equipment slot " + slot);
                }
                if (equipment.getCompound(slot).isEmpty()) {
                    throw new BadLine("equipment slot " + slot + " must hold an item {id:...}");
                }
            }
        } else if (tag.contains("equipment")) {
            throw new BadLine("equipment must be {slot:{id:...},...}");
        }
        return new EntityTemplate(field, tag);
    }
}
