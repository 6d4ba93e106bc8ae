package com.brideren.mobsettings;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;

import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;

import org.slf4j.Logger;

/**
 * Rewrites config lines written by an older game version, line by line, through Minecraft's data
 * fixer. Every converted line is logged, and a line that can't be upgraded is kept as written.
 */
final class DataUpgrade {
    private static final Logger LOGGER = LogUtils.getLogger();

    static final int OLDEST = 3955;
    /** Attribute ids dropped their "generic."/"player." paths in this version. */
    private static final int MC_1_21_2 = 4080;

    private final int from;
    /**
     * Fixed at construction to the running game's data version; every fix runs from "from" up to
     * this.
     */
    private final int to = current();

    DataUpgrade(int from) {
        this.from = from;
    }

    static int current() {
        return SharedConstants.getCurrentVersion().dataVersion().version();
    }

    /** Upgrades the entity id in the first field, and optionally the equipment in its inline data. */
    String entityLine(String line, boolean entityData) {
        // Any exception in the step is caught by safely, and the line comes back unchanged.
        return safely(line, () -> {
            String[] fields = SpawnLines.split(line);
            fields[0] = entityField(fields[0], entityData);
            return String.join("|", fields);
        });
    }

    /** Upgrades the entity id in the first field and the item id in the second. */
    String dropLine(String line) {
        return safely(line, () -> {
            String[] fields = SpawnLines.split(line);
            fields[0] = entityField(fields[0], false);
            // A line with only an entity field has no item to upgrade.
            if (fields.length > 1) {
                String id = SpawnLines.fieldId(fields[1]);
                fields[1] = name(References.ITEM_NAME, id) + SpawnLines.fieldData(fields[1]);
            }
            return String.join("|", fields);
        });
    }

    /**
     * Upgrades the entity id, and for lines from before 1.21.2 strips the old prefix from
     * minecraft attribute ids.
     */
    String attributeLine(String line) {
        return safely(line, () -> {
            String[] fields = SpawnLines.split(line);
            fields[0] = entityField(fields[0], false);
            // Three-field lines carry the attribute at index 1; any other length uses index 2.
            int attribute = fields.length == 3 ? 1 : 2; // three-field lines carry the attribute second
            // Runs only when the line has enough fields to hold the attribute.
            if (from < MC_1_21_2 && fields.length > attribute) {
                fields[attribute] = attribute(fields[attribute]);
            }
            return String.join("|", fields);
        });
    }

    /**
     * Only minecraft ids lose their first matching prefix, and the result is written without a
     * namespace. "generic.armor" parses as minecraft:generic.armor and becomes "armor".
     */
    private static String attribute(String text) {
        String trimmed = text.trim();
        Identifier id = Identifier.tryParse(trimmed);
        if (id == null || !id.getNamespace().equals("minecraft")) {
            return text;
        }
        for (String prefix : new String[] {"generic.", "player.", "zombie."}) {
            if (id.getPath().startsWith(prefix)) {
                return id.getPath().substring(prefix.length());
            }
        }
        return text;
    }

    private String entityField(String field, boolean entityData) throws Exception {
        String id = name(References.ENTITY_NAME, SpawnLines.fieldId(field));
        String data = SpawnLines.fieldData(field);
        // Only inline entity data is checked for equipment to upgrade.
        if (entityData && data.startsWith("{")) {
            data = entityData(data);
        }
        return id + data;
    }

    private String entityData(String data) throws Exception {
        // Malformed SNBT throws here, and safely then keeps the whole line.
        CompoundTag tag = TagParser.parseCompoundFully(data);
        CompoundTag equipment = tag.getCompound("equipment").orElse(null);
        if (equipment == null) {
            return data;
        }
        boolean changed = false;
        // Loops over a snapshot of the keys, so replacing slot entries doesn't touch the set being
        // iterated.
        for (String slot : equipment.keySet().toArray(String[]::new)) {
            CompoundTag item = equipment.getCompound(slot).orElse(null);
            if (item == null) {
                continue;
            }
            CompoundTag fixed = itemStack(item);
            if (!fixed.equals(item)) {
                equipment.put(slot, fixed);
                changed = true;
            }
        }
        // Re-serializing reformats the data, so the original text is kept unless a stack actually
        // changed.
        return changed ? tag.toString() : data;
    }

    /** Equipment stacks as ItemStacks, with or without an explicit count. */
    private CompoundTag itemStack(CompoundTag item) {
        boolean noCount = !item.contains("count");
        CompoundTag input = item.copy();
        if (noCount) {
            input.putInt("count", 1); // the item stack fixer expects a count
        }
        Tag result = update(References.ITEM_STACK, input);
        if (result instanceof CompoundTag fixed) {
            // If the fixer leaves a count other than 1, it is kept even though the input had none.
            if (noCount && fixed.getIntOr("count", 1) == 1) {
                fixed.remove("count"); // stacks written without a count stay without one
            }
            return fixed;
        }
        // A result that isn't a compound leaves the stack as written.
        return item;
    }

    private String name(DSL.TypeReference type, String text) {
        String trimmed = text.trim();
        // "#tag", "*" patterns, "?" and blanks are not single ids, so the fixer never sees them.
        if (trimmed.isEmpty() || trimmed.equals("?") || trimmed.startsWith("#") || trimmed.contains("*")) {
            return text; // wildcards, tags and placeholders are left alone
        }
        Identifier id = Identifier.tryParse(trimmed);
        if (id == null) {
            return text;
        }
        Tag result = update(type, StringTag.valueOf(id.toString()));
        // A non-string result falls back to the parsed id, which then counts as unchanged.
        String fixed = result.asString().orElse(id.toString());
        // Unchanged ids are written back exactly as the user wrote them.
        return fixed.equals(id.toString()) ? text : fixed;
    }

    private Tag update(DSL.TypeReference type, Tag input) {
        DataFixer fixer = DataFixers.getDataFixer();
        return fixer.update(type, new Dynamic<>(NbtOps.INSTANCE, input), from, to).getValue();
    }

    /**
     * Logs only lines whose text changed.
     */
    private static String safely(String line, Step step) {
        try {
            String result = step.run();
            if (!result.equals(line)) {
                LOGGER.info("Upgraded config line: {} -> {}", line, result);
            }
            return result;
        } catch (Exception ex) {
            // A line that can't be upgraded is preserved as written.
            LOGGER.warn("Couldn't upgrade config line, keeping it as written: {}", line, ex);
            return line;
        }
    }

    private interface Step {
        String run() throws Exception;
    }
}
