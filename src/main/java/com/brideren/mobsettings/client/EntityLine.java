/*
 * Converts entity SNBT to and from the fields the entity editor shows: per-slot item text,
 * drop-chance text and stack counts, a custom name, the persistence flag, and all remaining tags
 * as raw SNBT. parse() removes each recognised key from the parsed tag as it copies it out, so
 * whatever is left becomes the other text. text() builds a fresh compound from the fields and
 * merges the other text in last. problem() checks the same fields in SLOTS order and returns the
 * first message it meets.
 */
package com.brideren.mobsettings.client;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Splits entity NBT into editable fields and writes them back into NBT text. */
final class EntityLine {
    /**
     * These slot names serve as keys under both equipment and drop_chances, and as suffixes of the
     * mobsettings.ui.slot translation keys. Their order sets the row order and the order of
     * checks.
     */
    static final List<String> SLOTS = List.of("head", "chest", "legs", "feet", "mainhand", "offhand", "body", "saddle");

    private static final String EQUIPMENT = "equipment";
    private static final String DROP_CHANCES = "drop_chances";
    private static final String NAME = "CustomName";
    private static final String PERSISTENT = "PersistenceRequired";

    final Map<String, String> items = new HashMap<>();
    final Map<String, String> chances = new HashMap<>();
    /**
     * Holds only counts above 1 read from loaded NBT; a missing entry makes text() write count 1.
     */
    final Map<String, Integer> counts = new HashMap<>();
    String name = "";
    boolean persistent;
    String other = "";

    static @Nullable EntityLine parse(String suffix) {
        var line = new EntityLine();
        // Blank input is an empty entity, not an error; only text that fails SNBT parsing gives
        // null.
        if (suffix.isBlank()) {
            return line;
        }

        CompoundTag tag;
        try {
            tag = TagParser.parseCompoundFully(suffix);
        } catch (CommandSyntaxException e) {
            return null;
        }

        tag.getCompound(EQUIPMENT).ifPresent(equipment -> {
            for (String slot : SLOTS) {
                var saved = equipment.getCompound(slot).orElse(null);
                var item = saved == null ? null : ItemLine.fromTag(saved);
                // A slot compound that ItemLine cannot read is left inside equipment, so it ends
                // up in the other text instead of being lost.
                if (item == null) {
                    continue;
                }

                line.items.put(slot, item.text());
                // Only counts above 1 are kept. For example, count 16 is stored, while count 1 or
                // a missing count falls back to the default of 1.
                saved.getInt("count").filter(count -> count > 1).ifPresent(count -> line.counts.put(slot, count));
                equipment.remove(slot);
            }

            // The equipment compound is removed only once every entry has been taken out, so slots
            // outside SLOTS stay with it in the other text.
            if (equipment.isEmpty()) {
                tag.remove(EQUIPMENT);
            }
        });

        tag.getCompound(DROP_CHANCES).ifPresent(chances -> {
            for (String slot : SLOTS) {
                chances.getFloat(slot).ifPresent(chance -> {
                    // RuleType.format turns the stored float into the text shown in the chance
                    // box.
                    line.chances.put(slot, RuleType.format(chance));
                    chances.remove(slot);
                });
            }

            if (chances.isEmpty()) {
                tag.remove(DROP_CHANCES);
            }
        });

        tag.getString(NAME).ifPresent(value -> {
            line.name = value;
            tag.remove(NAME);
        });
        // Only a true flag is lifted out; a false PersistenceRequired stays in the tag and appears
        // in the other text.
        if (tag.getBooleanOr(PERSISTENT, false)) {
            line.persistent = true;
            tag.remove(PERSISTENT);
        }

        if (!tag.isEmpty()) {
            line.other = tag.toString();
        }
        return line;
    }

    /**
     * Equipment and chances are written in SLOTS order, then the name and the flag. The other text
     * is merged last, so for any key it repeats, its value wins over the one written from the
     * fields; for example, a CustomName in the other text replaces the name box value.
     */
    String text() throws CommandSyntaxException {
        var tag = new CompoundTag();

        var equipment = new CompoundTag();
        for (String slot : SLOTS) {
            String item = this.items.get(slot);
            if (item != null && !item.isBlank()) {
                equipment.put(slot, ItemLine.parse(item).toTag(this.counts.getOrDefault(slot, 1)));
            }
        }
        if (!equipment.isEmpty()) {
            tag.put(EQUIPMENT, equipment);
        }

        var chances = new CompoundTag();
        for (String slot : SLOTS) {
            String chance = this.chances.get(slot);
            if (chance != null && !chance.isBlank()) {
                chances.putFloat(slot, Float.parseFloat(chance.trim()));
            }
        }
        if (!chances.isEmpty()) {
            tag.put(DROP_CHANCES, chances);
        }

        if (!this.name.isEmpty()) {
            tag.putString(NAME, this.name);
        }
        if (this.persistent) {
            tag.putBoolean(PERSISTENT, true);
        }

        if (!this.other.isBlank()) {
            tag.merge(TagParser.parseCompoundFully(this.other));
        }
        // An empty compound becomes "", which EntityDataScreen shows and reports as "{}".
        return tag.isEmpty() ? "" : tag.toString();
    }

    /**
     * Returns null when every filled slot item parses without an ItemLine problem, every filled
     * chance is a number from 0 to 2, and the other text is valid SNBT. Slot messages start with
     * the slot label; for example, a chance of 3 gives the label, ": " and the chance error.
     */
    @Nullable String problem() {
        for (String slot : SLOTS) {
            var label = Component.translatable("mobsettings.ui.slot." + slot);

            String item = this.items.get(slot);
            if (item != null && !item.isBlank()) {
                var parsed = ItemLine.parse(item);
                String problem = parsed == null
                    ? Component.translatable("mobsettings.ui.error.badData").getString()
                    : parsed.problem();
                if (problem != null) {
                    return label.getString() + ": " + problem;
                }
            }

            String chance = this.chances.get(slot);
            if (chance != null && !chance.isBlank() && !validChance(chance)) {
                return label.getString() + ": "
                    + Component.translatable("mobsettings.ui.data.error.chance").getString();
            }
        }
        if (!this.other.isBlank()) {
            try {
                TagParser.parseCompoundFully(this.other);
            } catch (CommandSyntaxException e) {
                // A parser error is returned with its own message and no slot label.
                return e.getMessage();
            }
        }
        return null;
    }

    private static boolean validChance(String chance) {
        try {
            float value = Float.parseFloat(chance.trim());
            // Both ends are inclusive: "2" and " 0 " pass, while "2.5", "-1" and any non-number
            // fail.
            return value >= 0.0f && value <= 2.0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    static String fromClipboard(String text) {
        // Drops everything before the first '{', so "data {NoAI:1b}" becomes "{NoAI:1b}"; text
        // with no brace is only trimmed.
        int start = text.indexOf('{');
        return start < 0 ? text.trim() : text.substring(start).trim();
    }
}
