// Replacement of the config-editor library: a mod-supplied way to add ready-made lines to a rule list.
package com.brideren.thedragonlib.client.config;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.screens.Screen;

public interface EntryPicker {
    /** Whether the picker can be used now (the add-through-picker button is off otherwise). */
    boolean isAvailable();

    /** Opens the picker over parent; current is the list being edited, add receives the lines to add. */
    void open(Screen parent, List<?> current, Consumer<List<String>> add);
}
