/*
 * Attaches a data editor to the field that MobSettingsRules.dataField reports for each rule. Raw
 * field text is handled as an id followed by data: SpawnLines splits it, and withId rejoins a new
 * id to the existing data. Validation and editing touch only the data part, except in the item
 * branch, which gets the whole raw text. Rules keyed "extraDrops" go through ItemLine and
 * ItemDataScreen, and every other rule goes through EntityLine and EntityDataScreen.
 */
package com.brideren.mobsettings.client;

import com.brideren.mobsettings.SpawnLines;
import com.brideren.thedragonlib.client.config.FieldExtension;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Gives each rule's data field its own editor: item data for extra drops,
 * entity data for every other rule.
 */
final class DataExtension implements FieldExtension {

    @Override
    public boolean appliesTo(RuleType rule, int field) {
        return MobSettingsRules.dataField(rule.key()) == field;
    }

    @Override
    public String id(String raw) {
        return SpawnLines.fieldId(raw);
    }

    @Override
    public String withId(String raw, String id) {
        return id + SpawnLines.fieldData(raw);
    }

    @Nullable
    @Override
    public String validateData(RuleType rule, int field, String raw) {
        String data = SpawnLines.fieldData(raw);
        // Empty data leaves nothing to check, so an id on its own passes.
        if (data.isEmpty()) {
            return null;
        }
        String problem;
        if (rule.key().equals("extraDrops")) {
            // Unlike the entity branch, ItemLine parses the full raw text, id included.
            ItemLine item = ItemLine.parse(raw);
            if (item == null) {
                return "mobsettings.ui.error.badData";
            }
            problem = item.problem();
        } else {
            // Entity data that does not start with "{" is rejected as bad data without being
            // parsed.
            EntityLine entity = data.startsWith("{") ? EntityLine.parse(data) : null;
            if (entity == null) {
                return "mobsettings.ui.error.badData";
            }
            problem = entity.problem();
        }
        // A line that parses can still report a problem, which is wrapped in the badDataReason
        // message and returned as plain text.
        return problem == null ? null
                : Component.translatable("mobsettings.ui.error.badDataReason", problem).getString();
    }

    @Override
    public Component buttonLabel(RuleType rule, int field) {
        return Component.translatable("mobsettings.ui.data.button");
    }

    @Override
    public Component buttonTooltip(RuleType rule, int field) {
        return Component.translatable("mobsettings.ui.help.data." + rule.key());
    }

    @Override
    public void open(Screen parent, RuleType rule, int field, String raw, Consumer<String> onDone) {
        Minecraft minecraft = Minecraft.getInstance();
        if (rule.key().equals("extraDrops")) {
            minecraft.gui.setScreen(new ItemDataScreen(parent, raw, true, onDone));
        } else {
            // The id is read before the editor opens, so the edited data is rejoined to that same
            // id when onDone runs.
            String id = SpawnLines.fieldId(raw);
            minecraft.gui.setScreen(new EntityDataScreen(parent,
                    SpawnLines.fieldData(raw), data -> onDone.accept(id + data)));
        }
    }

}
