// Replacement of the config-editor library: one rule list's fields and line format, with field-by-field validation.
package com.brideren.thedragonlib.client.config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A rule list: its config key, its fields in column order, the indices of a min/max field pair
 * (-1 for none) and the format that reads and writes its lines.
 */
public record RuleType(String key, List<Field> fields, int minIndex, int maxIndex, RuleFormat format) {

    public RuleType {
        fields = List.copyOf(fields);
    }

    /** What a field holds; the first six are chosen from the suggestion source. */
    public enum Kind {
        ENTITY, SPAWNABLE_ENTITY, ITEM, BIOME, ATTRIBUTE, CUSTOM,
        INTEGER, DECIMAL, TOGGLE, ATTRIBUTE_VALUE
    }

    /**
     * One column of a rule.
     *
     * @param wildcard a picker field that accepts "*" and selectors
     * @param min lowest allowed number (numeric kinds)
     * @param max highest allowed number (numeric kinds)
     * @param percent the value is a fraction shown as a percentage
     * @param source the suggestion source's name for a CUSTOM field ("" for none)
     * @param choices the allowed values when not empty; for a toggle, on then off
     * @param fallback what a blank value means, or null
     */
    public record Field(String name, Kind kind, boolean optional, boolean wildcard, double min, double max,
            boolean percent, String source, List<String> choices, @Nullable String fallback) {

        public Field {
            choices = List.copyOf(choices);
        }

        public Field(String name, Kind kind, boolean optional, boolean wildcard, double min, double max,
                boolean percent, String source, List<String> choices) {
            this(name, kind, optional, wildcard, min, max, percent, source, choices, null);
        }

        public Field asOptional() {
            return new Field(name, kind, true, wildcard, min, max, percent, source, choices, fallback);
        }

        public Field withFallback(@Nullable String fallback) {
            return new Field(name, kind, optional, wildcard, min, max, percent, source, choices, fallback);
        }

        public Field withToggleValues(String on, String off) {
            return new Field(name, kind, optional, wildcard, min, max, percent, source, List.of(on, off), fallback);
        }

        /** Chosen from the suggestion source: registry kinds, and CUSTOM fields that name a source. */
        public boolean isPicker() {
            return switch (kind) {
                case ENTITY, SPAWNABLE_ENTITY, ITEM, BIOME, ATTRIBUTE -> true;
                case CUSTOM -> !source.isEmpty();
                default -> false;
            };
        }

        boolean isNumber() {
            return kind == Kind.INTEGER || kind == Kind.DECIMAL || kind == Kind.ATTRIBUTE_VALUE;
        }

        /** Whether a toggle value (a blank one read as the fallback) is the on value. */
        public boolean isOn(String value) {
            String v = value.isEmpty() && fallback != null ? fallback : value;
            return kind == Kind.TOGGLE && choices.getFirst().equalsIgnoreCase(v.trim());
        }
    }

    public static Field picker(String name, Kind kind, boolean wildcard) {
        return new Field(name, kind, false, wildcard, 0, 0, false, "", List.of());
    }

    public static Field integer(String name, double min, double max) {
        return new Field(name, Kind.INTEGER, false, false, min, max, false, "", List.of());
    }

    public static Field decimal(String name, double min, double max, boolean optional) {
        return new Field(name, Kind.DECIMAL, optional, false, min, max, false, "", List.of());
    }

    /** A chance written as a fraction from 0 to 1 and shown as a percentage. */
    public static Field chance(boolean optional) {
        return new Field("chance", Kind.DECIMAL, optional, false, 0, 1, true, "", List.of());
    }

    public static Field toggle(String name) {
        return new Field(name, Kind.TOGGLE, false, false, 0, 0, false, "", List.of("true", "false"));
    }

    public String[] split(String line) {
        return format.split(line, this);
    }

    public String join(String[] values) {
        return format.join(values, this);
    }

    /**
     * The first problem of the line: its shape, then each field in order, then the format's own
     * check. An error is a translation key or a message; null means the line is valid.
     */
    public @Nullable String validate(String line, RuleListContext ctx) {
        if (!format.matches(line, this))
            return message(ctx, "error.format", "Not a %s line: %s", key, line);
        String[] values = split(line);
        for (int i = 0; i < fields.size(); i++) {
            String error = validateField(i, values, ctx);
            if (error != null)
                return error;
        }
        return format.validate(values, this, ctx);
    }

    @Nullable String validateField(int index, String[] values, RuleListContext ctx) {
        Field field = fields.get(index);
        String value = index < values.length ? values[index].trim() : "";
        String label = label(field, ctx).getString();
        if (value.isEmpty())
            return field.optional() ? null : message(ctx, "error.required", "%s is required", label);
        if (field.isPicker()) {
            String id = id(index, value, ctx);
            RuleSuggestionSource source = ctx.suggestions();
            if (id.isEmpty())
                return message(ctx, "error.required", "%s is required", label);
            boolean any = id.equals("*");
            if ((any || source.isSelector(field, id)) && !field.wildcard())
                return message(ctx, "error.noWildcard", "%s must name one entry, not %s", label, id);
            if (!any && !source.isKnown(field, id, values))
                return message(ctx, "error.unknown", "Unknown %s: %s", label, id);
            FieldExtension extension = extension(index, ctx);
            return extension != null ? extension.validateData(this, index, value) : null;
        }
        if (field.isNumber()) {
            double number;
            try {
                number = field.kind() == Kind.INTEGER ? Long.parseLong(value) : Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return field.kind() == Kind.INTEGER
                        ? message(ctx, "error.notInteger", "%s must be a whole number: %s", label, value)
                        : message(ctx, "error.notNumber", "%s must be a number: %s", label, value);
            }
            double[] range = range(index, values, ctx);
            if (!Double.isFinite(number) || number < range[0] || number > range[1])
                return message(ctx, "error.range", "%s must be from %s to %s", label,
                        format(range[0]), format(range[1]));
            return null;
        }
        if (!field.choices().isEmpty() && field.choices().stream().noneMatch(value::equalsIgnoreCase))
            return message(ctx, "error.choice", "%s must be one of %s", label, String.join(", ", field.choices()));
        return null;
    }

    /** The allowed {min, max} of a numeric field; an attribute value takes its attribute's range. */
    double[] range(int index, String[] values, RuleListContext ctx) {
        Field field = fields.get(index);
        if (field.kind() == Kind.ATTRIBUTE_VALUE) {
            String attribute = attribute(values, ctx);
            double[] range = attribute == null ? null : ctx.suggestions().attributeRange(attribute);
            if (range != null && range.length == 2)
                return range;
        }
        return new double[]{field.min(), field.max()};
    }

    /** The id in the first attribute field, or null when there is none or it is blank. */
    @Nullable String attribute(String[] values, RuleListContext ctx) {
        for (int i = 0; i < fields.size() && i < values.length; i++)
            if (fields.get(i).kind() == Kind.ATTRIBUTE)
                return values[i].isBlank() ? null : id(i, values[i], ctx);
        return null;
    }

    /** The concrete entity id of the first entity field (context of attribute defaults), or null. */
    @Nullable String entity(String[] values, RuleListContext ctx) {
        for (int i = 0; i < fields.size() && i < values.length; i++) {
            Kind kind = fields.get(i).kind();
            if (kind == Kind.ENTITY || kind == Kind.SPAWNABLE_ENTITY) {
                String id = id(i, values[i], ctx);
                return id.isEmpty() || id.equals("*") || ctx.suggestions().isSelector(fields.get(i), id) ? null : id;
            }
        }
        return null;
    }

    /** The id part of a field value: without the extension's data where it applies. */
    String id(int index, String value, RuleListContext ctx) {
        FieldExtension extension = extension(index, ctx);
        return (extension != null ? extension.id(value) : value).trim();
    }

    /** The context's field extension when it applies to the field, else null. */
    @Nullable FieldExtension extension(int index, RuleListContext ctx) {
        FieldExtension extension = ctx.extension();
        return extension != null && extension.appliesTo(this, index) ? extension : null;
    }

    /** The field's display name: {@code uiPrefix + "field." + name}, the plain name when untranslated. */
    static Component label(Field field, RuleListContext ctx) {
        return Component.translatableWithFallback(ctx.uiPrefix() + "field." + field.name(), field.name());
    }

    /** A number without a trailing ".0" and without float noise: 0.5, 2, 0.085. */
    public static String format(double number) {
        if (!Double.isFinite(number))
            return String.valueOf(number);
        if (number == Math.rint(number) && Math.abs(number) < 1e15)
            return String.valueOf((long) number);
        return BigDecimal.valueOf(number).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A translated message, or the English fallback when the language has no such key. */
    static String message(RuleListContext ctx, String key, String fallback, Object... args) {
        return Component.translatableWithFallback(ctx.uiPrefix() + key, fallback, args).getString();
    }

    /** An error (translation key or message) as a component. */
    static Component error(String error) {
        return Language.getInstance().has(error) ? Component.translatable(error) : Component.literal(error);
    }
}
