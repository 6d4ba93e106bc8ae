// Replacement of the config-editor library: where picker fields get their ids, names, selectors and attribute facts.
package com.brideren.thedragonlib.client.config;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface RuleSuggestionSource {
    record Option(String id, String name) {
    }

    /** The ids offered for the field, given the rule's current values. */
    List<Option> options(RuleType.Field field, String[] values);

    boolean isKnown(RuleType.Field field, String id, String[] values);

    String displayName(RuleType.Field field, String id);

    /** The label of the "any" choice of a wildcard field. */
    Component anyLabel(RuleType.Field field);

    @Nullable Component help(RuleType.Field field, String id);

    /** Ids that stand for several things at once (tags, whole namespaces). */
    List<Option> selectors(RuleType.Field field);

    boolean isSelector(RuleType.Field field, String id);

    /** {min, max} of the attribute, or null when it has none or is unknown. */
    double @Nullable [] attributeRange(String attributeId);

    /** The attribute's default value, for the entity named by context when given. */
    @Nullable Double attributeDefault(@Nullable String context, String attributeId);
}
