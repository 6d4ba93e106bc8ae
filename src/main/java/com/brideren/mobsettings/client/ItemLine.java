/*
 * Converts an item with its data components between the bracketed text form, separate editable
 * fields and an item stack tag. parse splits the text, and read sorts each component into damage,
 * name, unbreakable or enchantments when its value has the expected shape, keeping everything else
 * raw in others. components() rebuilds the text in a fixed order, and text, dataText, toTag and
 * problem all go through it. fromTag reaches the fields by printing the tag back into text and
 * parsing that, and fromClipboard cuts a pasted /give command down to that text.
 */
package com.brideren.mobsettings.client;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brideren.mobsettings.SpawnLines;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.arguments.item.ItemParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** One item with its components, split into editable fields.
 *  The text form reads like "minecraft:diamond_sword[damage=2,custom_name='\"Sword\"']". */
final class ItemLine {

    static final String DAMAGE = "minecraft:damage";
    static final String NAME = "minecraft:custom_name";
    static final String UNBREAKABLE = "minecraft:unbreakable";
    static final String ENCHANTMENTS = "minecraft:enchantments";

    /**
     * A key and raw value pair; a removed component has a key starting with "!" and an empty
     * value.
     */
    static final class Entry {
        String key;
        String value;
        Entry(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Fields are edited as text; item may omit its namespace because fullId adds it when the tag
     * is built. An empty damage or name leaves that component out.
     */
    String item = "";
    String damage = "";
    String name = "";
    boolean unbreakable;
    /**
     * enchantments holds enchantment id and level text; others holds every component that read
     * could not place, in text order.
     */
    final List<Entry> enchantments = new ArrayList<>();
    final List<Entry> others = new ArrayList<>();

    /** Null when the data is not a bracketed component list or a component has no value. */
    static @Nullable ItemLine parse(String text) {
        ItemLine line = new ItemLine();
        line.item = SpawnLines.fieldId(text);
        String data = SpawnLines.fieldData(text);
        // A plain id with no data gives an ItemLine with empty fields, not null.
        if (data.isEmpty()) return line;
        if (!data.startsWith("[") || !data.endsWith("]")) return null;
        // The brackets are stripped before splitting, so "[damage=2,unbreakable={}]" gives the
        // parts "damage=2" and "unbreakable={}".
        for (String part : SpawnLines.splitComponents(data.substring(1, data.length() - 1))) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            // A "!name" part marks a removed component and is kept under its full id with an empty
            // value.
            if (trimmed.startsWith("!")) {
                line.others.add(new Entry("!" + fullId(trimmed.substring(1)), ""));
                continue;
            }
            int equals = trimmed.indexOf('=');
            // Any other part without "=" makes the whole text unreadable.
            if (equals < 0) return null;
            // Keys get their namespace first, so "damage=2" is read under "minecraft:damage".
            line.read(fullId(trimmed.substring(0, equals).trim()), trimmed.substring(equals + 1).trim());
        }
        return line;
    }

    private void read(String key, String value) {
        // Wrapping the value as {v:...} lets any SNBT value be checked for its type, e.g. "2"
        // reads as an int and "{}" as an empty compound.
        CompoundTag wrapped = wrapped(value);
        if (wrapped != null) {
            if (key.equals(DAMAGE) && wrapped.getInt("v").isPresent()) {
                this.damage = String.valueOf(wrapped.getInt("v").get());
                return;
            }
            if (key.equals(NAME) && wrapped.getString("v").isPresent()) {
                this.name = wrapped.getString("v").get();
                return;
            }
            // Unbreakable is recognised only as the empty compound "{}"; any other value falls
            // through to others.
            if (key.equals(UNBREAKABLE) && wrapped.getCompound("v").filter(CompoundTag::isEmpty).isPresent()) {
                this.unbreakable = true;
                return;
            }
            CompoundTag map = wrapped.getCompound("v").orElse(null);
            // Enchantments are split out only when every level is an int, so "{sharpness:3}"
            // becomes one entry "minecraft:sharpness" with "3"; a map with any other value stays
            // raw.
            if (key.equals(ENCHANTMENTS) && map != null && map.keySet().stream().allMatch(id -> map.getInt(id).isPresent())) {
                map.keySet().forEach(id -> this.enchantments.add(new Entry(fullId(id), String.valueOf(map.getInt(id).get()))));
                return;
            }
        }
        //Anything not understood is kept as raw text.
        this.others.add(new Entry(key, value));
    }

    //Reads an item stack tag back into fields via its text form.
    static @Nullable ItemLine fromTag(CompoundTag stack) {
        // A tag without a string id cannot be read.
        String id = stack.getString("id").orElse(null);
        if (id == null) return null;
        CompoundTag components = stack.getCompound("components").orElse(new CompoundTag());
        List<String> parts = new ArrayList<>();
        for (String key : components.keySet()) {
            // Each component is written as its key, "=" and the SNBT text of its tag, while "!"
            // keys stay bare, which is the form parse accepts.
            parts.add(key.startsWith("!") ? key : key + "=" + components.get(key));
        }
        return parse(parts.isEmpty() ? id : id + "[" + String.join(",", parts) + "]");
    }

    /** The item stack tag these fields produce. */
    CompoundTag toTag(int count) throws CommandSyntaxException {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", fullId(item));
        // A count of 1 or less is left out of the tag.
        if (count > 1) tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        for (String part : components()) {
            if (part.startsWith("!")) {
                // A removed component is stored under its "!" key with an empty compound.
                components.put(part, new CompoundTag());
                continue;
            }
            // Every non-removal part from components() contains "=", so the split always finds
            // one.
            int equals = part.indexOf('=');
            // The value is parsed inside {v:...} and taken back out, so bad SNBT throws
            // CommandSyntaxException to the caller instead of being stored.
            components.put(fullId(part.substring(0, equals)),
                    TagParser.parseCompoundFully("{v:" + part.substring(equals + 1) + "}").get("v"));
        }
        // An item without components gets no components key at all.
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    //Component strings in display order: damage, name, unbreakable, enchantments, then the rest.
    private List<String> components() {
        List<String> out = new ArrayList<>();
        // Blank damage is skipped; any other damage is trimmed but not checked here.
        if (!damage.isBlank()) out.add("damage=" + damage.trim());
        // Quoting and escaping keep quotes or commas in the name inside one SNBT string.
        if (!name.isEmpty()) out.add("custom_name=" + StringTag.quoteAndEscape(name));
        if (unbreakable) out.add("unbreakable={}");
        if (!enchantments.isEmpty()) {
            List<String> map = new ArrayList<>();
            for (Entry entry : enchantments) {
                // Each id is quoted so a namespaced id such as minecraft:sharpness stays one map
                // key.
                map.add(StringTag.quoteAndEscape(entry.key.trim()) + ":" + entry.value.trim());
            }
            out.add("enchantments={" + String.join(",", map) + "}");
        }
        for (Entry entry : others) {
            // Removal entries are written as their bare "!" key.
            out.add(entry.key.startsWith("!") ? entry.key : entry.key.trim() + "=" + entry.value.trim());
        }
        return out;
    }

    String dataText() {
        List<String> parts = components();
        // No components gives an empty string rather than "[]".
        return parts.isEmpty() ? "" : "[" + String.join(",", parts) + "]";
    }

    String text() {
        return item.trim() + dataText();
    }

    //Null when the item and its components are valid; otherwise a readable message.
    @Nullable String problem() {
        Identifier id = Identifier.tryParse(item.trim());
        if (item.isBlank()) return msg("mobsettings.ui.data.error.noItem");
        // An id that does not parse or is not a registered item is reported with the text as
        // typed.
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return msg("mobsettings.ui.error.unknownId") + " (" + item.trim() + ")";

        // With a level loaded, the game's item parser checks the whole text against that level's
        // registries.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != null) {
            try {
                StringReader reader = new StringReader(text());
                new ItemParser(level.registryAccess()).parse(reader);
                // Characters left over after a successful parse mean trailing content, which is
                // rejected.
                return reader.canRead() ? msg("mobsettings.ui.error.badData") : null;
            } catch (CommandSyntaxException ex) {
                // The parser's own message becomes the problem text.
                return ex.getMessage();
            }
        }
        //Without a level only basic checks are possible.
        for (Entry entry : this.enchantments) {
            // Enchantment ids are only checked to parse, not to be registered.
            if (entry.key.isBlank() || Identifier.tryParse(entry.key.trim()) == null) return msg("mobsettings.ui.error.unknownId") + " (" + entry.key.trim() + ")";
            if (!validLevel(entry.value)) return msg("mobsettings.ui.data.error.level");
        }
        // Blank damage is allowed because components() then leaves it out.
        if (!this.damage.isBlank() && !validDamage(this.damage)) return msg("mobsettings.ui.data.error.damage");
        for (Entry entry : this.others) {
            String key = entry.key.startsWith("!") ? entry.key.substring(1) : entry.key;
            Identifier other = Identifier.tryParse(key.trim());
            // Other keys, with any "!" dropped, must name a registered data component type.
            if (other == null || !BuiltInRegistries.DATA_COMPONENT_TYPE.containsKey(other)) {
                return msg("mobsettings.ui.error.unknownId") + " (" + key.trim() + ")";
            }
            // Values are only checked to be readable SNBT.
            if (!entry.key.startsWith("!") && wrapped(entry.value) == null) return msg("mobsettings.ui.error.badData") + " (" + key.trim() + ")";
        }
        return null;
    }

    private static boolean validLevel(String value) {
        try {
            int level = Integer.parseInt(value.trim());
            // Levels must be whole numbers from 1 to 255.
            return level >= 1 && level <= 255;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static boolean validDamage(String value) {
        try {
            // Zero counts as valid damage; negatives and non-numbers do not.
            return Integer.parseInt(value.trim()) >= 0;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private static @Nullable CompoundTag wrapped(String value) {
        try {
            // Same {v:...} wrapping as in toTag; null means the value is not valid SNBT by itself.
            return TagParser.parseCompoundFully("{v:" + value + "}");
        } catch (CommandSyntaxException ex) {
            return null;
        }
    }

    //Turns a pasted /give command into item text; any other text comes back trimmed.
    static String fromClipboard(String text) {
        String line = text.trim();
        if (line.startsWith("/")) line = line.substring(1);
        if (!line.startsWith("give ")) return line;
        // For "/give @p minecraft:stone[damage=2] 5" args is "@p minecraft:stone[damage=2] 5"; the
        // first space outside brackets follows "@p", and the regex, which needs a "]" or word
        // character before the spaces, removes " 5" to leave "minecraft:stone[damage=2]".
        String args = line.substring(5).trim();
        // Bracket depth keeps spaces inside a selector such as "@a[name=a b]" from ending the
        // target. targetEnd ends up holding the index of the first space outside brackets.
        int depth = 0;
        int targetEnd = -1;
        for (int i = 0; i < args.length() && targetEnd < 0; i++) {
            char ch = args.charAt(i);
            if (ch == '[') depth++;
            else if (ch == ']') depth--;
            else if (ch == ' ' && depth == 0) targetEnd = i;
        }
        // A target with nothing after it gives back the line without its leading slash.
        if (targetEnd < 0) return line;
        //Skips the target and drops a trailing count.
        return args.substring(targetEnd).trim().replaceFirst("(?<=[\\]\\w])\\s+\\d+$", "");
    }

    private static String msg(String key) {
        // Resolves a translation key to its text in the current language.
        return Component.translatable(key).getString();
    }

    static String fullId(String id) {
        // Ids without a namespace gain "minecraft:", e.g. "stone" becomes "minecraft:stone"; text
        // that is not a valid identifier comes back only trimmed, so callers can still report it.
        Identifier typed = Identifier.tryParse(id.trim());
        return typed == null ? id.trim() : typed.toString();
    }
}
