// Replacement of the config-editor library: extra data carried on a field (id plus data) with its own editor screen.
package com.brideren.thedragonlib.client.config;

import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public interface FieldExtension {
    /** Whether the field with this index of the rule carries data. */
    boolean appliesTo(RuleType rule, int field);

    String id(String raw);

    /** The raw value with its id replaced and its data kept. */
    String withId(String raw, String id);

    /** A problem with the data part (translation key or message), or null. */
    @Nullable String validateData(RuleType rule, int field, String raw);

    Component buttonLabel(RuleType rule, int field);

    Component buttonTooltip(RuleType rule, int field);

    /** Opens the data editor over parent; onDone receives the new raw value. */
    void open(Screen parent, RuleType rule, int field, String raw, Consumer<String> onDone);
}
