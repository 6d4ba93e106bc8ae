/*
 * Builds the styled chat components used by the mod's commands and the GUI: clickable run and
 * suggest links, URL links, greyed-out page buttons and per-mob spawn and drop buttons. It also
 * formats ids, chances and numbers for display, and dropRules turns the drop-filter rules that
 * cover an entity type in a dimension into summary records for listing.
 */
package com.brideren.mobsettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/** Shared command text helpers for chat commands and GUI-created sends. */
final class CommandText {
    static final String ROOT = "/mobsettings";

    private CommandText() {}

    /**
     * Clicking the label runs the command at once, and hovering shows the exact command text that
     * will run.
     */
    static MutableComponent link(String label, String command) {
        return Component.literal(label).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(command))));
    }

    /**
     * Clicking only places the command in the chat box for editing, and the hover shows the
     * description instead of the command.
     */
    static MutableComponent suggest(String label, String command, String description) {
        return Component.literal(label).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withClickEvent(new ClickEvent.SuggestCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(description))));
    }

    /**
     * URI.create throws IllegalArgumentException when the url is malformed, so callers must pass a
     * valid URI string.
     */
    static MutableComponent url(String label, String url) {
        return Component.literal(label).withStyle(style -> style
                .withColor(ChatFormatting.AQUA)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal(url))));
    }

    /**
     * An inactive button is plain dark gray text with no click or hover event, so it keeps its
     * place in a row but does nothing.
     */
    static Component pageButton(String label, String command, boolean active) {
        return active ? link(label, command) : Component.literal(label).withStyle(ChatFormatting.DARK_GRAY);
    }

    /**
     * For "minecraft:zombie" this yields "[Spawns] [Drops]" running "/mobsettings spawns
     * minecraft:zombie" and "/mobsettings drops minecraft:zombie".
     */
    static MutableComponent mobButtons(String entityId) {
        return Component.empty()
                .append(link("[Spawns]", ROOT + " spawns " + entityId))
                .append(" ")
                .append(link("[Drops]", ROOT + " drops " + entityId));
    }

    /**
     * Only the exact "minecraft:" namespace is stripped, so "minecraft:bone" becomes "bone" while
     * "othermod:bone" is returned unchanged.
     */
    static String shortId(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    static String shortId(Identifier id) {
        return shortId(id.toString());
    }

    /**
     * Chances of 1 or more give an empty suffix; 0.25 gives " (25.0% chance)".
     */
    static String chance(double chance) {
        return chance >= 1D ? "" : String.format(" (%.1f%% chance)", chance * 100D);
    }

    /**
     * Whole values below a billion in magnitude print as integers, e.g. 3.0 gives "3". Other
     * values get three decimals with trailing zeros stripped, e.g. 2.5 becomes "2.500" and then
     * "2.5". The separator class accepts a comma for locales that format decimals that way.
     */
    static String number(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1_000_000_000
                ? String.valueOf((long) value) : String.format("%.3f", value).replaceAll("[.,]?0+$", "");
    }

    /** One drop rule that covers an entity: its list, the entity rule, a summary, and whether it removes. */
    record DropRule(String list, Rules.EntityRule entity, String text, boolean removes) {}

    /** Every drop-filter rule that covers the entity, in dimension context. */
    static List<DropRule> dropRules(EntityType<?> type, Identifier dimension) {
        // The removeDrops entries come first and the extraDrops entries after them, each group in
        // the order its list holds.
        List<DropRule> rules = new ArrayList<>();
        for (Rules.RemoveDrop rule : Rules.REMOVE_DROPS.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                // A removal rule with a null item applies to every drop.
                String item = rule.item() == null
                        ? "every item" : shortId(BuiltInRegistries.ITEM.getKey(rule.item()));
                rules.add(new DropRule("removeDrops", rule.entity(), item + chance(rule.chance()), true));
            }
        }
        for (Rules.ExtraDrop rule : Rules.EXTRA_DROPS.get()) {
            // Both lists match the mob through matchesMob, as MobDrops does.
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                // The summary reads like "2x bone (50.0% chance), more with Looting".
                rules.add(new DropRule("extraDrops", rule.entity(),
                        rule.count() + "x " + shortId(BuiltInRegistries.ITEM.getKey(rule.item()))
                                + chance(rule.chance()) + (rule.looting() ? ", more with Looting" : ""), false));
            }
        }
        return rules;
    }
}
