/*
 * Defines one RuleType for each Mob Settings list key, plus one LineFormat that parses, writes,
 * validates and describes that key's lines. The field order in each type is the order of the
 * pipe-separated parts in a line. LineFormat first passes a line through a SpawnLines layout
 * helper and then splits it into exactly one value per field. join writes blanks as "?" and drops
 * trailing blank optional fields only while split still yields the same values. CONVERSIONS
 * supplies default values for specific fields, and CONTEXT bundles the prefixes, suggestion source
 * and data extension that the config screen hands to the editor.
 */
package com.brideren.mobsettings.client;

import com.brideren.mobsettings.SpawnLines;
import com.brideren.thedragonlib.client.config.RuleConversions;
import com.brideren.thedragonlib.client.config.RuleFormat;
import com.brideren.thedragonlib.client.config.RuleListContext;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Mob Settings' list editors: one {@link RuleType} per list key, plus how its rules turn
 * into sentences via the {@code .describe.<key>} language template.
 *
 * <p>The pipe-line format specifics (empty fields, optional sections, fallbacks) live in
 * {@link SpawnLines}.
 */
final class MobSettingsRules {

    static final String UI_PREFIX = "mobsettings.ui.";
    static final String CONFIG_PREFIX = "mobsettings.configuration.";
    static final String DIMENSION = "dimension";

    /**
     * The config screen passes this field index, the threshold below and SpawnLines::fieldId to
     * the editor's grouping, so rules are grouped by the id part of their entity field.
     */
    static final int ENTITY_FIELD = 0;
    static final int GROUP_THRESHOLD = 2;

    /**
     * Translation keys for the editor UI are built from UI_PREFIX, for example the describe and
     * error keys further down.
     */
    static final RuleListContext CONTEXT = new RuleListContext(UI_PREFIX, CONFIG_PREFIX,
            new MobSettingsSuggestions(), new DataExtension());

    private MobSettingsRules() {}

    private static RuleType.Field picker(String name, RuleType.Kind kind, boolean wildcard) {
        return RuleType.picker(name, kind, wildcard);
    }

    private static RuleType.Field optionalBiome() {
        return RuleType.picker("biome", RuleType.Kind.BIOME, true).asOptional();
    }

    /**
     * Dimensions have no kind of their own, so they use a CUSTOM field whose source is
     * "dimension". isLocation and MobSettingsSuggestions both recognise dimensions by that source.
     */
    private static RuleType.Field optionalDimension() {
        return new RuleType.Field(DIMENSION, RuleType.Kind.CUSTOM, true, true,
                0, 0, false, DIMENSION, List.of());
    }

    /**
     * Passing a null fallback leaves the field without one, which describe relies on to show a
     * blank max as the min value.
     */
    private static RuleType.Field optionalInteger(String name, double min, double max, @Nullable String fallback) {
        RuleType.Field field = RuleType.integer(name, min, max).asOptional();
        return fallback == null ? field : field.withFallback(fallback);
    }

    private static RuleType.Field decimal(String name, double min, double max) {
        return RuleType.decimal(name, min, max, false);
    }

    private static RuleType.Field optionalDecimal(String name, double min, double max, String fallback) {
        return RuleType.decimal(name, min, max, true).withFallback(fallback);
    }

    private static RuleType.Field optionalChance() {
        // A blank chance reads as "1" wherever the fallback is used.
        return RuleType.chance(true).withFallback("1");
    }

    /**
     * The flag is written as T or F, and a blank flag falls back to F.
     */
    private static RuleType.Field optionalFlag(String name) {
        return RuleType.toggle(name).withToggleValues("T", "F")
                .asOptional().withFallback("F");
    }

    /**
     * minIndex and maxIndex point at a min/max field pair that describe links, for example 4 and 5
     * for addSpawns' minGroup and maxGroup. A value of -1 means the type has no such pair.
     */
    private static RuleType type(String key, int minIndex, int maxIndex, RuleType.Field... fields) {
        return new RuleType(key, List.of(fields), minIndex, maxIndex, new LineFormat(key));
    }

    /**
     * Each entry's field list fixes both the part order of its lines and which parts may be
     * omitted.
     */
    static final Map<String, RuleType> TYPES = Map.of(
            "extraDrops", type("extraDrops", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    picker("item", RuleType.Kind.ITEM, false),
                    optionalInteger("count", 1, 100000, "1"),
                    optionalChance(), optionalFlag("looting"), optionalDimension()),
            "removeDrops", type("removeDrops", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    picker("item", RuleType.Kind.ITEM, true),
                    optionalChance(), optionalDimension()),
            "addSpawns", type("addSpawns", 4, 5,
                    picker("entity", RuleType.Kind.SPAWNABLE_ENTITY, false),
                    optionalDimension(), optionalBiome(),
                    RuleType.integer("weight", 1, 100000),
                    optionalInteger("minGroup", 1, 1000, "1"),
                    optionalInteger("maxGroup", 1, 1000, null), // default "4" comes from the conversions
                    optionalFlag("useSpawnRules")),
            "removeSpawns", type("removeSpawns", -1, -1,
                    picker("entity", RuleType.Kind.SPAWNABLE_ENTITY, true),
                    optionalDimension(), optionalBiome(), optionalDecimal("percent", 0, 100, "100")),
            "spawnGroupSizes", type("spawnGroupSizes", 3, 4,
                    picker("entity", RuleType.Kind.SPAWNABLE_ENTITY, true),
                    optionalDimension(), optionalBiome(),
                    RuleType.integer("minGroup", 1, 1000),
                    optionalInteger("maxGroup", 1, 1000, null)), // default "4" comes from the conversions
            "attributeOverrides", type("attributeOverrides", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    optionalDimension(),
                    picker("attribute", RuleType.Kind.ATTRIBUTE, false),
                    new RuleType.Field("value", RuleType.Kind.ATTRIBUTE_VALUE, false, false,
                            -Double.MAX_VALUE, Double.MAX_VALUE, false, "", List.of())),
            "damageModifiers", type("damageModifiers", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    optionalDecimal("dealt", 0, 1000, "1"), optionalDecimal("taken", 0, 1000, "1"),
                    optionalDimension()),
            "experienceModifiers", type("experienceModifiers", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true), optionalDimension(),
                    // Allows 0 for "no experience".
                    decimal("multiplier", 0, 1000)),
            "despawnRanges", type("despawnRanges", -1, -1,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    decimal("range", 1, 1024), optionalDimension()),
            "lightSpawnRestrictions", type("lightSpawnRestrictions", 1, 2,
                    picker("entity", RuleType.Kind.ENTITY, true),
                    optionalInteger("minLight", 0, 15, "0"), optionalInteger("maxLight", 0, 15, "15"),
                    optionalDimension(), optionalBiome()));

    /** Default values for specific fields of the rule types. */
    static final RuleConversions CONVERSIONS = new RuleConversions() {
        @Override
        public @Nullable RuleType type(String key) {
            return TYPES.get(key);
        }

        @Override
        public @Nullable String defaultValue(RuleType type, RuleType.Field field) {
            // The switch key joins the type key and the field name, so addSpawns' weight field
            // yields "10". The maxGroup fields get their "4" here because their fallback is null.
            // Any other pair yields null.
            return switch (type.key() + "." + field.name()) {
                case "addSpawns.weight" -> "10";
                case "addSpawns.minGroup", "spawnGroupSizes.minGroup" -> "1";
                case "addSpawns.maxGroup", "spawnGroupSizes.maxGroup" -> "4";
                case "experienceModifiers.multiplier" -> "1";
                case "despawnRanges.range" -> "128";
                default -> null;
            };
        }
    };

    /** The index of the list's field that may carry entity data, or -1. */
    static int dataField(String key) {
        // addSpawns keeps the data in its entity field at index 0, and extraDrops keeps it in its
        // item field at index 1.
        return switch (key) {
            case "addSpawns" -> 0;
            case "extraDrops" -> 1;
            default -> -1;
        };
    }

    /** Whether the field is a biome or dimension location. */
    static boolean isLocation(RuleType.Field field) {
        // Because && binds tighter than ||, this is true for biome fields and for CUSTOM fields
        // whose source is "dimension".
        return field.kind() == RuleType.Kind.BIOME
                || field.kind() == RuleType.Kind.CUSTOM && field.source().equals(DIMENSION);
    }

    /** MobSettings' pipe-line format: an ordered list of fields, trailing empties dropped. */
    private record LineFormat(String key) implements RuleFormat {
        /**
         * Keys with their own layout are rewritten by the matching SpawnLines helper before
         * splitting. Every other key is passed to SpawnLines.pad together with its field count.
         */
        private String layout(String line, RuleType type) {
            return switch (key) {
                case "addSpawns" -> SpawnLines.addSpawn(line);
                case "removeSpawns" -> SpawnLines.removeSpawn(line);
                case "spawnGroupSizes" -> SpawnLines.groupSize(line);
                case "attributeOverrides" -> SpawnLines.attribute(line);
                case "experienceModifiers" -> SpawnLines.experience(line);
                default -> SpawnLines.pad(line, type.fields().size());
            };
        }

        @Override
        public boolean matches(String line, RuleType type) {
            String[] raw = SpawnLines.split(layout(line, type));
            // A line matches when its part count after layout is at least the number of
            // non-optional fields and at most the total number of fields.
            long required = type.fields().stream().filter(f -> !f.optional()).count();
            return raw.length >= required && raw.length <= type.fields().size();
        }

        @Override
        public String[] split(String line, RuleType type) {
            String[] parts = SpawnLines.split(layout(line, type));
            // Default markers and missing parts read as blank fields.
            String[] values = new String[type.fields().size()];
            // Parts past the field count are ignored, so the result always has exactly one entry
            // per field and no nulls.
            for (int i = 0; i < values.length; i++)
                values[i] = i < parts.length && !SpawnLines.isDefault(parts[i]) ? parts[i].trim() : "";
            return values;
        }

        @Override
        public String join(String[] values, RuleType type) {
            // Blank fields are written as '?'.
            List<String> parts = new ArrayList<>();
            // Writing blanks as "?" keeps every field's position in the line.
            for (String value : values)
                parts.add(value.isEmpty() ? "?" : value);
            // Drop trailing empty optional fields only while the line still round-trips.
            while (parts.size() > 1 && values[parts.size() - 1].isEmpty()
                    && type.fields().get(parts.size() - 1).optional()
                    && Arrays.equals(split(String.join("|",
                            parts.subList(0, parts.size() - 1)), type), values)) {
                // Each pass removes one part. The loop stops at a one-part line, at a filled or
                // required field, or once the shorter line would no longer split back to the same
                // values.
                parts.removeLast();
            }
            return String.join("|", parts);
        }

        @Override
        public @Nullable String validate(String[] values, RuleType type, RuleListContext ctx) {
            // The check runs on the joined line, so it judges exactly the text that would be
            // saved. A null result means the values are accepted, and any other result is a
            // translation key under UI_PREFIX.
            if (key.equals("removeSpawns") && SpawnLines.removesEverything(join(values, type)))
                return UI_PREFIX + "error.removesEverything";
            // Indices 1 and 2 are the dealt and taken fields of damageModifiers, so at least one
            // of them must be filled.
            if (key.equals("damageModifiers") && values[1].isEmpty() && values[2].isEmpty())
                return UI_PREFIX + "error.noDamage";
            return null;
        }

        @Override
        public Component describe(String[] values, RuleType type, RuleListContext ctx) {
            List<RuleType.Field> fields = type.fields();
            Object[] args = new Object[values.length];
            for (int i = 0; i < values.length; i++) {
                RuleType.Field field = fields.get(i);
                // A blank picker reads as "*", and any other blank reads as its fallback. A field
                // without a fallback becomes an empty argument. Percent fields are scaled by 100,
                // so "0.25" is passed as the formatted 25.0 followed by "%".
                String value = values[i].isEmpty() ? (field.isPicker() ? "*" : field.fallback()) : values[i];
                args[i] = value == null ? ""
                        : field.isPicker() ? pickerName(type, ctx, i, value)
                        : field.percent() ? RuleType.format(Double.parseDouble(value) * 100) + "%" : value;
            }
            // A blank max field without a fallback reads as the min value.
            int minIndex = type.minIndex(), maxIndex = type.maxIndex();
            // For addSpawns with minGroup "2" and a blank maxGroup, both template arguments show
            // "2". If minGroup is also blank, both show its fallback "1".
            if (minIndex >= 0 && values[maxIndex].isEmpty() && fields.get(maxIndex).fallback() == null)
                args[maxIndex] = args[minIndex];
            // Skip trailing locations; a filled, enabled last field picks the optional sentence.
            int last = values.length - 1;
            while (last > 0 && isLocation(fields.get(last))) last--;
            // For lightSpawnRestrictions the trailing biome and dimension are skipped, so last is
            // 2 (maxLight). The loop never goes below index 0.
            String lastValue = values[last];
            boolean off = fields.get(last).kind() == RuleType.Kind.TOGGLE && !fields.get(last).isOn(lastValue);
            String sentence = UI_PREFIX + "describe." + key;
            // The ".optional" sentence is used only when the loaded language defines it. Otherwise
            // the plain sentence is used even for a filled last field.
            boolean variant = !lastValue.isEmpty() && !off
                    && Language.getInstance().has(sentence + ".optional");
            return Component.translatable(variant ? sentence + ".optional" : sentence, args);
        }

        private String pickerName(RuleType type, RuleListContext ctx, int index, String value) {
            RuleType.Field field = type.fields().get(index);
            // Only the key's data field, such as addSpawns' entity, is checked for attached data.
            // A value carrying data is shown as its id's display name inside the withData note,
            // and any other value is shown as the display name of the whole value.
            if (index == dataField(key) && !SpawnLines.fieldData(value).isEmpty())
                return Component.translatable(UI_PREFIX + "note.withData",
                        ctx.suggestions().displayName(field, SpawnLines.fieldId(value))).getString();
            return ctx.suggestions().displayName(field, value);
        }
    }
}
