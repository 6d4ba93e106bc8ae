/*
 * Adapts NeoForge's config section screen for Mob Settings. Integer entries keyed "configVersion"
 * or "dataVersion" get no widget. A list whose key has a rule type in MobSettingsRules.TYPES is
 * shown as a button that opens a RuleListScreen editor, and every other list keeps the default
 * list widget. The editor starts from the stored raw rule strings and writes its result back
 * through the same config value.
 */
package com.brideren.mobsettings.client;

import com.brideren.mobsettings.SpawnLines;
import com.brideren.thedragonlib.client.config.RuleListScreen;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.jspecify.annotations.Nullable;

/**
 * Section screen whose rule lists open a {@link RuleListScreen} editor instead of NeoForge's
 * plain token list.
 */
public final class MobSettingsConfigScreen extends ConfigurationScreen.ConfigurationSectionScreen {

    private static final String SECTION = "neoforge.configuration.uitext.section";
    private static final String SECTION_TEXT = "neoforge.configuration.uitext.sectiontext";

    public MobSettingsConfigScreen(final Screen parent, final ModConfig.Type type, final ModConfig config, final Component title) {
        super(parent, type, config, title);
    }

    @Override
    protected @Nullable Element createIntegerValue(final String key, final ModConfigSpec.ValueSpec spec,
            final Supplier<Integer> value, final Consumer<Integer> update) {
        // Version numbers get no editor.
        return key.equals("configVersion") || key.equals("dataVersion")
                ? null : super.createIntegerValue(key, spec, value, update);
    }

    @Override
    protected <T> @Nullable Element createList(final String key, final ModConfigSpec.ListValueSpec spec,
            final ModConfigSpec.ConfigValue<List<T>> list) {
        // A key without a registered rule type falls back to NeoForge's own list editor.
        RuleType type = MobSettingsRules.TYPES.get(key);
        if (type == null)
            return super.createList(key, spec, list);

        // The rule editor reads and writes lines of text, so the generic list value is
        // reinterpreted as a list of strings with an unchecked raw cast.
        ModConfigSpec.ConfigValue<List<String>> rules = (ModConfigSpec.ConfigValue) list;
        Component tooltip = getTooltipComponent(key, null);
        Button button = Button.builder(Component.translatable(SECTION, Component.translatable(SECTION_TEXT)), b ->
                minecraft.gui.setScreen(new RuleListScreen(this, type, MobSettingsRules.CONTEXT, rules.getRaw(),
                        LookupPicker.forKey(key), updated -> {
                    // Comparing against the stored list means that closing the editor without
                    // edits neither sets the value nor reports the key as changed.
                    if (!updated.equals(rules.getRaw())) {
                        rules.set(updated);
                        onChanged(key);
                    }
                }).withConversions(MobSettingsRules.CONVERSIONS).withGrouping(
                        MobSettingsRules.ENTITY_FIELD, MobSettingsRules.GROUP_THRESHOLD, SpawnLines::fieldId)))
                .tooltip(Tooltip.create(tooltip)).build();

        // The row label wraps the entry's translated name in the same section format the button
        // text uses, with the button as the row's widget.
        return new Element(Component.translatable(SECTION, getTranslationComponent(key)), tooltip, button, false);
    }
}
