/*
 * Adapts the library's suggestion interface to the mod's shared Suggestions helper by mapping each
 * field's kind to a Suggestions.Kind. Fields without a mapped kind get an empty list, false, the
 * raw id, or null, depending on the method. The one exception is anyLabel, which uses the entity
 * label for them. The attribute range and attribute default lookups go straight to Suggestions
 * without any mapping.
 */
package com.brideren.mobsettings.client;

import com.brideren.thedragonlib.client.config.RuleSuggestionSource;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Registry suggestions for the rule fields, backed by the shared {@link Suggestions}. */
final class MobSettingsSuggestions implements RuleSuggestionSource {

    /**
     * A CUSTOM field maps only when its source is "dimension". Every kind not listed here, such as
     * ATTRIBUTE_VALUE or TOGGLE, maps to null.
     */
    private static @Nullable Suggestions.Kind kind(RuleType.Field field) {
        return switch (field.kind()) {
            case ENTITY -> Suggestions.Kind.ENTITY;
            case SPAWNABLE_ENTITY -> Suggestions.Kind.SPAWNABLE_ENTITY;
            case ITEM -> Suggestions.Kind.ITEM;
            case BIOME -> Suggestions.Kind.BIOME;
            case ATTRIBUTE -> Suggestions.Kind.ATTRIBUTE;
            case CUSTOM -> field.source().equals(MobSettingsRules.DIMENSION) ? Suggestions.Kind.DIMENSION : null;
            default -> null;
        };
    }

    private static List<Option> convert(List<Suggestions.Option> options) {
        return options.stream().map(o -> new Option(o.id(), o.name())).toList();
    }

    @Override
    public List<Option> options(RuleType.Field field, String[] values) {
        Suggestions.Kind kind = kind(field);
        if (kind == null)
            return List.of();
        // Attribute options get values[0] as context, which in attributeOverrides is the entity
        // field. Other kinds, and an empty values array, pass null.
        return convert(Suggestions.options(kind, kind == Suggestions.Kind.ATTRIBUTE && values.length > 0 ? values[0] : null));
    }

    @Override
    public boolean isKnown(RuleType.Field field, String id, String[] values) {
        Suggestions.Kind kind = kind(field);
        return kind != null && Suggestions.isKnown(kind, id);
    }

    @Override
    public String displayName(RuleType.Field field, String id) {
        Suggestions.Kind kind = kind(field);
        // A field with no mapped kind shows its id unchanged.
        return kind == null ? id : Suggestions.displayName(kind, id);
    }

    @Override
    public Component anyLabel(RuleType.Field field) {
        Suggestions.Kind kind = kind(field);
        // A field with no mapped kind borrows the entity kind's label instead of having none.
        return Suggestions.anyLabel(kind != null ? kind : Suggestions.Kind.ENTITY);
    }

    @Override
    public @Nullable Component help(RuleType.Field field, String id) {
        Suggestions.Kind kind = kind(field);
        return kind == null ? null : Suggestions.help(kind, id);
    }

    @Override
    public List<Option> selectors(RuleType.Field field) {
        Suggestions.Kind kind = kind(field);
        // Selector options are converted the same way as the ordinary options.
        return kind == null ? List.of() : convert(Suggestions.selectors(kind));
    }

    @Override
    public boolean isSelector(RuleType.Field field, String id) {
        Suggestions.Kind kind = kind(field);
        return kind != null && Suggestions.isSelector(kind, id);
    }

    @Override
    public double @Nullable [] attributeRange(String attributeId) {
        return Suggestions.attributeRange(attributeId);
    }

    @Override
    public @Nullable Double attributeDefault(@Nullable String context, String attributeId) {
        return Suggestions.attributeDefault(context, attributeId);
    }
}
