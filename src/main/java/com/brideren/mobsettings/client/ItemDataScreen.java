/*
 * Edits one item's data through an ItemLine parsed from the given text, and an unparsable text
 * starts from an empty line. buildRows makes a row for each fixed field, plus one row per
 * enchantment and per other-component entry. Each box writes straight into the line or into its
 * own Entry object, so text() and problem() read the current edits. The damage hint follows the
 * item id and shows the item's maximum durability when the id names a registered item. Clear keeps
 * the item id, paste may keep it depending on keepItemOnPaste, and finish passes line.text() on
 * unchanged.
 */
package com.brideren.mobsettings.client;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Component editor for one item stack: the item id, damage, name, unbreakable, and two lists - enchantments (id + level) and any further component. */
final class ItemDataScreen extends DataScreen {
    private ItemLine line;
    /**
     * When true, pasted data is applied to the item already chosen rather than changing it; the
     * equipment-slot editor in EntityDataScreen passes false.
     */
    private final boolean keepItemOnPaste;
    private final Consumer<String> onDone;
    /**
     * Null until buildRows creates the box, and updateDamageHint returns early while it is null.
     */
    private @Nullable EditBox damageBox;

    ItemDataScreen(Screen parent, String text, boolean keepItemOnPaste, Consumer<String> onDone) {
        this(parent, Component.translatable("mobsettings.ui.data.itemTitle"), text, keepItemOnPaste, onDone);
    }

    ItemDataScreen(Screen parent, Component title, String text, boolean keepItemOnPaste, Consumer<String> onDone) {
        super(parent, title);
        var parsed = ItemLine.parse(text);
        this.line = parsed != null ? parsed : new ItemLine();
        this.keepItemOnPaste = keepItemOnPaste;
        this.onDone = onDone;
    }

    @Override
    protected void buildRows() {
        var help = Component.translatable("mobsettings.ui.data.help.item");
        row(Component.translatable("mobsettings.ui.field.item"), help,
            itemIcon(() -> this.line.item),
            picker(box(Component.translatable("mobsettings.ui.field.item"), help, this.line.item, 0, value -> {
                // The id is trimmed before it is stored, so the registry lookup and the icon get
                // it without spaces. The damage hint is then refreshed for the new id.
                this.line.item = value.trim();
                updateDamageHint();
            }), () -> Suggestions.options(Suggestions.Kind.ITEM, null)));

        var damageHelp = Component.translatable("mobsettings.ui.data.help.damage");
        this.damageBox = box(Component.translatable("mobsettings.ui.data.damage"), damageHelp, this.line.damage, 0,
            value -> this.line.damage = value);
        // This call comes after the field is assigned, because the hint needs the box to exist.
        updateDamageHint();
        row(Component.translatable("mobsettings.ui.data.damage"), damageHelp, this.damageBox);

        var nameHelp = Component.translatable("mobsettings.ui.data.help.name");
        row(Component.translatable("mobsettings.ui.data.name"), nameHelp,
            box(Component.translatable("mobsettings.ui.data.name"), nameHelp, this.line.name, 0,
                value -> this.line.name = value));

        row(Component.translatable("mobsettings.ui.data.unbreakable"),
            Component.translatable("mobsettings.ui.data.help.unbreakable"),
            Button.builder(toggleLabel(this.line.unbreakable), b -> {
                this.line.unbreakable = !this.line.unbreakable;
                b.setMessage(toggleLabel(this.line.unbreakable));
                revalidate();
            }).size(0, 20).build());

        row(Component.translatable("mobsettings.ui.data.enchantments"), null);
        // Each entry gets its own boxes whose callbacks write into that Entry object, so edits
        // stay with the entry when the rows are rebuilt.
        for (var entry : this.line.enchantments) {
            var name = box(Component.translatable("mobsettings.ui.data.enchantment"), null, entry.key, 0,
                value -> entry.key = value.trim());
            name.setHint(hint("mobsettings.ui.data.hint.enchantment"));
            picker(name, Suggestions::enchantments);

            var level = box(Component.translatable("mobsettings.ui.data.level"),
                Component.translatable("mobsettings.ui.data.help.level"), entry.value, 34, value -> entry.value = value);
            level.setHint(hint("mobsettings.ui.data.hint.level"));
            entryRow(this.line.enchantments, entry, name, level);
        }
        row(CommonComponents.EMPTY, null, button(Component.translatable("mobsettings.ui.data.addEnchantment"), null, 0, () -> {
            // A new enchantment row starts with an empty id and level "1".
            this.line.enchantments.add(new ItemLine.Entry("", "1"));
            rebuild();
        }));

        row(Component.translatable("mobsettings.ui.data.others"),
            Component.translatable("mobsettings.ui.data.help.others"));
        // Other components use the same per-entry layout, with an empty value by default.
        for (var entry : this.line.others) {
            var name = box(Component.translatable("mobsettings.ui.data.component"), null, entry.key, 0,
                value -> entry.key = value.trim());
            name.setHint(hint("mobsettings.ui.data.hint.component"));
            picker(name, Suggestions::dataComponents);

            var value = box(Component.translatable("mobsettings.ui.data.value"),
                Component.translatable("mobsettings.ui.data.help.value"), entry.value, 0, text -> entry.value = text);
            value.setHint(hint("mobsettings.ui.data.hint.value"));
            entryRow(this.line.others, entry, name, value);
        }
        row(CommonComponents.EMPTY, null, button(Component.translatable("mobsettings.ui.data.addComponent"), null, 0, () -> {
            this.line.others.add(new ItemLine.Entry("", ""));
            rebuild();
        }));
    }

    /** One list row: the id/value fields plus copy, paste, duplicate and delete for that entry alone. */
    private void entryRow(List<ItemLine.Entry> list, ItemLine.Entry entry, EditBox key, EditBox value) {
        var copy = button(Component.translatable("mobsettings.ui.data.copyShort"),
            Component.translatable("mobsettings.ui.data.help.copyEntry"), 20, () -> {
                // Copies the entry as key=value, the same form the paste button splits, for
                // example sharpness=5.
                this.minecraft.keyboardHandler.setClipboard(entry.key + "=" + entry.value);
                setNotice(Component.translatable("mobsettings.ui.data.copied"));
            });
        var paste = button(Component.translatable("mobsettings.ui.data.pasteShort"),
            Component.translatable("mobsettings.ui.data.help.pasteEntry"), 20, () -> {
                // Accept "key=value" or a bare "key"; an empty clipboard or a missing key is rejected.
                String clip = this.minecraft.keyboardHandler.getClipboard().trim();
                // Only the first '=' splits the text, so "a=b=c" gives the key "a" and the value
                // "b=c".
                int equals = clip.indexOf('=');
                if (clip.isEmpty() || equals == 0) {
                    setNotice(Component.translatable("mobsettings.ui.error.badData").withStyle(ChatFormatting.RED));
                    return;
                }
                // A bare key with no '=' keeps the entry's existing value.
                entry.key = (equals < 0 ? clip : clip.substring(0, equals)).trim();
                if (equals >= 0) {
                    entry.value = clip.substring(equals + 1).trim();
                }
                rebuild();
                setNotice(Component.translatable("mobsettings.ui.data.pasted"));
            });
        var duplicate = button(Component.literal("+"), Component.translatable("mobsettings.ui.data.help.duplicateEntry"), 20, () -> {
            // The copy is inserted directly after the entry it duplicates.
            list.add(list.indexOf(entry) + 1, new ItemLine.Entry(entry.key, entry.value));
            rebuild();
        });
        var delete = button(Component.literal("x"), Component.translatable("mobsettings.ui.delete"), 20, () -> {
            // The entry is removed from its own list, which is either the enchantments or the
            // other components.
            list.remove(entry);
            rebuild();
        });
        row(CommonComponents.EMPTY, null, key, value, copy, paste, duplicate, delete);
    }

    private static Component toggleLabel(boolean on) {
        return on ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF;
    }

    /** Shows the item's max durability as the damage hint when the item is known. */
    private void updateDamageHint() {
        // Until buildRows assigns the box there is nothing to put a hint on.
        if (this.damageBox == null) {
            return;
        }

        var id = Identifier.tryParse(this.line.item);
        // The registry is only checked while a level is loaded. With no level, or with an id that
        // is invalid or not registered, max stays 0 and the generic optional hint is shown.
        boolean exists = Minecraft.getInstance().level != null && id != null && BuiltInRegistries.ITEM.containsKey(id);
        // For example, an item with 250 durability shows 250 in the hint, while an item that
        // cannot be damaged reports 0 and gets the optional hint.
        int max = exists ? new ItemStack(BuiltInRegistries.ITEM.getValue(id)).getMaxDamage() : 0;
        this.damageBox.setHint(max > 0
            ? Component.translatable("mobsettings.ui.data.hint.damage", max).withStyle(ChatFormatting.DARK_GRAY)
            : hint("mobsettings.ui.hint.optional"));
    }

    @Override
    protected String text() {
        return this.line.text();
    }

    @Override
    protected @Nullable String problem() {
        return this.line.problem();
    }

    @Override
    protected @Nullable String paste(String clipboard) {
        var pasted = ItemLine.parse(ItemLine.fromClipboard(clipboard));
        if (pasted == null) {
            return Component.translatable("mobsettings.ui.error.badData").getString();
        }
        // The current id is kept when the pasted data has no item id, or when keepItemOnPaste is
        // set and an item is already chosen. This lets components be pasted onto the chosen item.
        if (pasted.item.isEmpty() || (this.keepItemOnPaste && !this.line.item.isEmpty())) {
            pasted.item = this.line.item;
        }
        // The check runs after the id is restored, so a paste without its own id is judged against
        // the current one; a failing paste leaves this.line unchanged.
        String problem = pasted.problem();
        if (problem != null) {
            return problem;
        }
        this.line = pasted;
        return null;
    }

    @Override
    protected void load(String suffix) {
        // A suffix that fails to parse leaves the current line as it is.
        var loaded = ItemLine.parse(suffix);
        if (loaded != null) {
            this.line = loaded;
        }
    }

    @Override
    protected void clear() {
        // Resets every field except the item id.
        var cleared = new ItemLine();
        cleared.item = this.line.item;
        this.line = cleared;
    }

    @Override
    protected void finish() {
        // Unlike the entity editor, the text goes to the consumer as it is, with no "{}" mapping.
        this.onDone.accept(this.line.text());
    }
}
