// Replacement of the config-editor library: what a rule editor needs from the mod (key prefixes, suggestions, field extension).
package com.brideren.thedragonlib.client.config;

import org.jspecify.annotations.Nullable;

/**
 * @param uiPrefix prefix of the editor's own translation keys (errors, labels, field names)
 * @param configPrefix prefix of the config keys, naming each list by {@code configPrefix + key}
 */
public record RuleListContext(String uiPrefix, String configPrefix, RuleSuggestionSource suggestions,
        @Nullable FieldExtension extension) {
}
