// Replacement of the config-editor library: the rule types a mod knows by key and the values new rules start with.
package com.brideren.thedragonlib.client.config;

import org.jspecify.annotations.Nullable;

public interface RuleConversions {
    /** The type of the list with this key, or null when these conversions don't cover it. */
    @Nullable RuleType type(String key);

    /** The value a new rule starts with in this field, or null for none (left blank). */
    @Nullable String defaultValue(RuleType type, RuleType.Field field);
}
