// Replacement of the config-editor library: how one rule list writes its lines (split, join, check, describe).
package com.brideren.thedragonlib.client.config;

import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface RuleFormat {
    /** Whether the line has the shape of this list at all (before any field is checked). */
    boolean matches(String line, RuleType type);

    /** The line as one value per field of the type, blank for an unset field. */
    String[] split(String line, RuleType type);

    String join(String[] values, RuleType type);

    /** A check of the whole rule after every field passed: an error (translation key or message), or null. */
    @Nullable String validate(String[] values, RuleType type, RuleListContext ctx);

    Component describe(String[] values, RuleType type, RuleListContext ctx);
}
