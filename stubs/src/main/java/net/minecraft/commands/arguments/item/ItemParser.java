// Stand-in for Minecraft's ItemParser: checks "item_id[component=value,!removed,...]" against the registries.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

/**
 * This stub only validates the input: parse returns nothing, and each checked component value, and
 * each removal, is dropped. Minecraft's ItemParser returns the item together with the component
 * patch it built.
 */
public class ItemParser {
    static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Unknown item '" + id + "'"));
    static final DynamicCommandExceptionType ERROR_UNKNOWN_COMPONENT = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Unknown component '" + id + "'"));
    static final SimpleCommandExceptionType ERROR_EXPECTED_COMPONENT = new SimpleCommandExceptionType(
            new LiteralMessage("Expected item component"));
    static final DynamicCommandExceptionType ERROR_REPEATED_COMPONENT = new DynamicCommandExceptionType(
            id -> new LiteralMessage("Item component '" + id + "' was repeated, but only one value can be specified"));
    static final Dynamic2CommandExceptionType ERROR_MALFORMED_COMPONENT = new Dynamic2CommandExceptionType(
            (id, error) -> new LiteralMessage("Malformed '" + id + "' component: '" + error + "'"));

    private final Registry<Item> items;
    private final Registry<DataComponentType<?>> componentTypes;
    private final DynamicOps<Tag> ops;

    public ItemParser(HolderLookup.Provider registries) {
        this.items = registries.lookupOrThrow(Registries.ITEM);
        this.componentTypes = registries.lookupOrThrow(Registries.DATA_COMPONENT_TYPE);
        this.ops = registries.createSerializationContext(NbtOps.INSTANCE);
    }

    /** Reads the item and its components; throws at the first unknown or malformed part. */
    public void parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = IdentifierArgument.read(reader);
        if (!items.containsKey(id)) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, id);
        }
        if (reader.canRead() && reader.peek() == '[') {
            readComponents(reader);
        }
    }

    private void readComponents(StringReader reader) throws CommandSyntaxException {
        reader.expect('[');
        Set<Identifier> seen = new HashSet<>();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            boolean removal = reader.canRead() && reader.peek() == '!';
            if (removal) {
                reader.skip();
            }
            int start = reader.getCursor();
            Identifier type = readComponentType(reader);
            if (!seen.add(type)) {
                reader.setCursor(start);
                throw ERROR_REPEATED_COMPONENT.createWithContext(reader, type);
            }
            reader.skipWhitespace();
            if (!removal) {
                reader.expect('=');
                reader.skipWhitespace();
                readValue(reader, type, componentTypes.getValue(type));
                reader.skipWhitespace();
            }
            if (!reader.canRead() || reader.peek() != ',') {
                break;
            }
            reader.skip();
            reader.skipWhitespace();
            if (!reader.canRead()) {
                throw ERROR_EXPECTED_COMPONENT.createWithContext(reader);
            }
        }
        reader.expect(']');
    }

    private Identifier readComponentType(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Identifier id = IdentifierArgument.read(reader);
        DataComponentType<?> type = componentTypes.getValue(id);
        if (type == null || type.isTransient()) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_COMPONENT.createWithContext(reader, id);
        }
        return id;
    }

    /** One SNBT value: read up to the next ',' or ']' outside quotes and brackets, then checked by the component's codec. */
    private void readValue(StringReader reader, Identifier id, DataComponentType<?> type) throws CommandSyntaxException {
        int start = reader.getCursor();
        int depth = 0;
        char quote = 0;
        while (reader.canRead()) {
            char c = reader.peek();
            if (quote != 0) {
                if (c == '\\') {
                    reader.skip();
                } else if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    break;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                break;
            }
            reader.skip();
        }
        String text = reader.getString().substring(start, Math.min(reader.getCursor(), reader.getTotalLength())).trim();
        String error;
        try {
            // The value text is cut out first and then parsed inside a wrapping compound.
            // Minecraft instead reads the value with its SNBT parser directly from the command
            // reader.
            DataResult<?> value = type.codec().parse(ops, TagParser.parseCompoundFully("{v:" + text + "}").get("v"));
            error = value.error().map(DataResult.Error::message).orElse(null);
        } catch (CommandSyntaxException ex) {
            error = ex.getRawMessage().getString();
        }
        if (error != null) {
            reader.setCursor(start);
            throw ERROR_MALFORMED_COMPONENT.createWithContext(reader, id, error);
        }
    }
}
