/*
 * Builds the entity editor's rows from one EntityLine, and every field callback writes straight
 * into that line, so text(), problem() and finish() read back whatever was last edited. Each
 * equipment slot gets several controls: an item box with a picker, a "..." button that opens an
 * ItemDataScreen for that slot, a drop-chance box, and copy, paste and clear buttons. Paste, load
 * and clear swap in a whole new EntityLine. An empty compound is handed to the consumer as an
 * empty string.
 */
package com.brideren.mobsettings.client;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Editor for entity data: mob equipment per slot (each slot also through the item editor) with its
 * drop chance, custom name and persistence, with any other NBT left as raw text beside them.
 */
final class EntityDataScreen extends DataScreen {
    /**
     * Not final, because paste, load and clear replace the whole line. The callbacks built in
     * buildRows read this.line each time they run, so they write into the current line.
     */
    private EntityLine line;
    private final Consumer<String> onDone;

    EntityDataScreen(Screen parent, String suffix, Consumer<String> onDone) {
        super(parent, Component.translatable("mobsettings.ui.data.entityTitle"));
        var parsed = EntityLine.parse(suffix);
        // A suffix that fails SNBT parsing makes parse return null, and the screen then starts
        // from an empty line rather than failing to open.
        this.line = parsed != null ? parsed : new EntityLine();
        this.onDone = onDone;
    }

    @Override
    protected void buildRows() {
        row(Component.translatable("mobsettings.ui.data.equipment"),
            Component.translatable("mobsettings.ui.data.help.equipment"));
        // Slot rows follow the order of EntityLine.SLOTS, which is also the order text() writes
        // equipment in and problem() checks slots in.
        for (var slot : EntityLine.SLOTS) {
            slotRow(slot);
        }

        row(Component.translatable("mobsettings.ui.data.mob"), null);
        var nameHelp = Component.translatable("mobsettings.ui.data.help.mobName");
        row(Component.translatable("mobsettings.ui.data.name"), nameHelp,
            box(Component.translatable("mobsettings.ui.data.name"), nameHelp, this.line.name, 0,
                value -> this.line.name = value));

        row(Component.translatable("mobsettings.ui.data.persistent"),
            Component.translatable("mobsettings.ui.data.help.persistent"),
            Button.builder(
                this.line.persistent ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF,
                b -> {
                    // The model is flipped first and the label is then set from the new value, so
                    // the button text and the field stay in step.
                    this.line.persistent = !this.line.persistent;
                    b.setMessage(this.line.persistent ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF);
                    revalidate();
                }).size(0, 20).build());

        var otherHelp = Component.translatable("mobsettings.ui.data.help.otherNbt");
        var other = box(Component.translatable("mobsettings.ui.data.otherNbt"), otherHelp, this.line.other, 0,
            value -> this.line.other = value);
        other.setHint(hint("mobsettings.ui.data.hint.otherNbt"));
        row(Component.translatable("mobsettings.ui.data.otherNbt"), otherHelp, other);
    }

    /**
     * Every widget in the row reads and writes the line's maps under this slot key, so the icon,
     * item box, item editor and copy button all see the same text.
     */
    private void slotRow(String slot) {
        var label = Component.translatable("mobsettings.ui.slot." + slot);

        var item = box(label, Component.translatable("mobsettings.ui.data.help.slot"),
            this.line.items.getOrDefault(slot, ""), 0, value -> {
                // Typing replaces the item text and drops the stored stack count, so a count read
                // from loaded NBT is not carried over to a different item; text() then writes the
                // default count of 1.
                this.line.items.put(slot, value);
                this.line.counts.remove(slot);
            });
        item.setHint(hint("mobsettings.ui.data.hint.slot"));
        picker(item, () -> Suggestions.options(Suggestions.Kind.ITEM, null));

        // The item editor gets this screen as its parent and keepItemOnPaste false. Its result
        // replaces the slot's item text but leaves the count map as it is.
        var edit = button(Component.literal("..."), Component.translatable("mobsettings.ui.data.help.editSlot"), 20,
            () -> this.minecraft.gui.setScreen(new ItemDataScreen(this, label,
                this.line.items.getOrDefault(slot, ""), false, text -> this.line.items.put(slot, text))));

        // The drop chance stays raw text here. EntityLine.problem accepts values from 0 to 2, and
        // text() parses the text into a float.
        var chance = box(Component.translatable("mobsettings.ui.data.dropChance"),
            Component.translatable("mobsettings.ui.data.help.dropChance"),
            this.line.chances.getOrDefault(slot, ""), 34, value -> this.line.chances.put(slot, value));
        chance.setHint(hint("mobsettings.ui.data.hint.dropChance"));

        var copy = button(Component.translatable("mobsettings.ui.data.copyShort"),
            Component.translatable("mobsettings.ui.data.help.copySlot"), 20, () -> {
                // An unset slot copies an empty string.
                this.minecraft.keyboardHandler.setClipboard(this.line.items.getOrDefault(slot, ""));
                setNotice(Component.translatable("mobsettings.ui.data.copied"));
            });
        var paste = button(Component.translatable("mobsettings.ui.data.pasteShort"),
            Component.translatable("mobsettings.ui.data.help.pasteSlot"), 20, () -> pasteSlot(slot));
        var clear = button(Component.literal("x"), Component.translatable("mobsettings.ui.data.help.clearSlot"), 20, () -> {
            // The item, the drop chance and the count are removed together, so text() writes
            // neither an equipment entry nor a drop_chances entry for this slot.
            this.line.items.remove(slot);
            this.line.chances.remove(slot);
            this.line.counts.remove(slot);
            // The boxes were filled from the maps when the rows were built, so rebuild() is called
            // for them to show the cleared slot.
            rebuild();
        });
        row(label, null, itemIcon(() -> this.line.items.getOrDefault(slot, "")), item, edit, chance, copy, paste, clear);
    }

    /**
     * The clipboard text goes through ItemLine.fromClipboard and ItemLine.parse. A parse failure
     * or an ItemLine problem shows a red notice and leaves the slot untouched.
     */
    private void pasteSlot(String slot) {
        var pasted = ItemLine.parse(
            ItemLine.fromClipboard(this.minecraft.keyboardHandler.getClipboard()));
        String problem = pasted == null
            ? Component.translatable("mobsettings.ui.error.badData").getString()
            : pasted.problem();
        if (problem != null) {
            setNotice(Component.literal(problem).withStyle(ChatFormatting.RED));
            return;
        }
        // On success the slot takes the parsed item's text(), and its old count is dropped, just
        // as when typing.
        this.line.items.put(slot, pasted.text());
        this.line.counts.remove(slot);
        rebuild();
        setNotice(Component.translatable("mobsettings.ui.data.pasted"));
    }

    @Override
    protected String text() {
        try {
            // An empty line gives "{}" instead of an empty string. A CommandSyntaxException from
            // the other-NBT text also falls back to "{}".
            String text = this.line.text();
            return text.isEmpty() ? "{}" : text;
        } catch (CommandSyntaxException e) {
            return "{}";
        }
    }

    @Override
    protected @Nullable String problem() {
        return this.line.problem();
    }

    @Override
    protected @Nullable String paste(String clipboard) {
        // The clipboard is cut to start at its first '{' before parsing. A null result means the
        // text is not valid SNBT. A parsed line that still fails problem() is refused too, so
        // this.line is replaced only by a line that passes its own check, and null is returned
        // only in that case.
        var pasted = EntityLine.parse(EntityLine.fromClipboard(clipboard));
        if (pasted == null) {
            return Component.translatable("mobsettings.ui.error.badData").getString();
        }
        String problem = pasted.problem();
        if (problem != null) {
            return problem;
        }
        this.line = pasted;
        return null;
    }

    @Override
    protected void load(String suffix) {
        // "{}" is passed as blank, which parse turns straight into an empty line. A suffix that
        // fails to parse keeps the current line.
        var loaded = EntityLine.parse(suffix.equals("{}") ? "" : suffix);
        if (loaded != null) {
            this.line = loaded;
        }
    }

    @Override
    protected void clear() {
        this.line = new EntityLine();
    }

    @Override
    protected void finish() {
        String text = this.text();
        // The "{}" that text() uses for no data is turned back into an empty string for the
        // consumer.
        this.onDone.accept(text.equals("{}") ? "" : text);
    }
}
