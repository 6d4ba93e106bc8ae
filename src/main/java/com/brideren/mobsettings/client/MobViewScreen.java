package com.brideren.mobsettings.client;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.brideren.mobsettings.MobNetwork;
import com.brideren.mobsettings.SpawnLines;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

/**
 * Inspect: a tab row across the top, then two columns side by side.
 *
 * <ul>
 *   <li><b>The left</b> is the mob. Its equipment slots sit around the preview, the
 *       way they do in your inventory, and a button cycles between the plain mob and
 *       each of its {@code addSpawns} lines.</li>
 *   <li><b>The right</b> changes with the tab. Equipment is how you edit a loadout;
 *       the others are read-only.</li>
 * </ul>
 *
 * <p>A config line is shown in a confirmation before it is written.
 */
final class MobViewScreen extends Screen {
    private static final int SLOT = 18;
    private static final int GAP = 4;
    private static final int CHANGED = 0xFFFFD34D;

    private static final List<EquipmentSlot> LEFT =
        List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
    private static final List<EquipmentSlot> RIGHT =
        List.of(EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, EquipmentSlot.BODY);

    /**
     * MAINHAND and BODY have no entry, so they stay blank when empty.
     */
    private static final Map<EquipmentSlot, Identifier> EMPTY_ICONS =
        Map.of(
            EquipmentSlot.HEAD, InventoryMenu.EMPTY_ARMOR_SLOT_HELMET,
            EquipmentSlot.CHEST, InventoryMenu.EMPTY_ARMOR_SLOT_CHESTPLATE,
            EquipmentSlot.LEGS, InventoryMenu.EMPTY_ARMOR_SLOT_LEGGINGS,
            EquipmentSlot.FEET, InventoryMenu.EMPTY_ARMOR_SLOT_BOOTS,
            EquipmentSlot.OFFHAND, InventoryMenu.EMPTY_ARMOR_SLOT_SHIELD
        );

    /** One way this mob spawns: itself, or one addSpawns line of it. */
    private static final class Version {
        @Nullable LivingEntity preview;
        @Nullable Component error;
        /** The equipment this version started with, for Reset. */
        final Map<EquipmentSlot, ItemStack> original = new EnumMap<>(EquipmentSlot.class);
        String line = "";
        /**
         * -1 means the version has no addSpawns line; line is empty then too.
         */
        int index = -1;
        String label = "";
    }

    /** An equipment slot and where it sits: the box it is drawn in. */
    private record SlotBox(EquipmentSlot slot, int x, int y) {
        boolean contains(double mx, double my) {
            // Half-open bounds over the 18 px slot, so neighbouring boxes 20 px apart never both
            // claim a point.
            return mx >= x && mx < x + SLOT && my >= y && my < y + SLOT;
        }
    }

    private final MobNetwork.ViewData data;
    private final List<Version> versions = new ArrayList<>();
    private int variant;

    private EquipmentSlot selected = EquipmentSlot.HEAD;
    private final List<SlotBox> slots = new ArrayList<>();
    /** Layout, set in init and read when rendering. */
    private int boxX;
    private int boxY;
    private int boxW;
    private int boxH;
    private int panelX;
    private int panelW;

    MobViewScreen(MobNetwork.ViewData data) {
        super(Component.translatableWithFallback("mobsettings.inspect.title", "Inspect (Experimental)"));
        this.data = data;
    }

    private enum Tab {
        OVERVIEW("Overview"), EQUIPMENT("Equipment"), SPAWNS("Spawns"), DROPS("Drops"), RULES("Rules");

        final String label;

        Tab(String label) {
            this.label = label;
        }
    }

    /** Rule lists whose changes only take effect after a world restart. */
    private static final Set<String> RESTART_LISTS = Set.of("addSpawns", "removeSpawns", "spawnGroupSizes");
    private Tab tab = Tab.OVERVIEW;
    private List<Component> infoLines = List.of();
    /** Scroll offset of the info panel, in wrapped lines. */
    private int scroll;
    private static final int PAD = 5;
    private static final int ROW = 10;
    private static final int INDENT = 14;
    /** A short message: what a save, apply, copy or paste said. */
    private @Nullable Component notice;
    private boolean noticeError;
    /** True from pressing save or apply until the server answers, so it cannot be pressed twice. */
    private boolean waiting;
    /** The version the last save or apply was sent from, which its answer is written to. */
    private int sentVariant;

    /** The lines the info panel shows for the current tab. */
    private List<Component> infoLines() {
        MobNetwork.ViewInfo info = data.info();
        List<Component> lines = new ArrayList<>();
        switch (tab) {
            case OVERVIEW -> lines.addAll(info.overview());
            case SPAWNS -> {
                // Changed spawn rules only take effect after a world restart.
                if (info.rules().stream().
                    anyMatch(rule -> RESTART_LISTS.contains(rule.list()) && rule.state() != MobNetwork.ACTIVE)) {
                    lines.add(Component.literal("⚠ Spawn rules were changed since the world loaded. The list below is what's active now; the changes take effect after a world restart (see Rules).")
                                       .withStyle(ChatFormatting.GOLD));
                }
                lines.add(Component.literal("Where it spawns naturally, after rules (" + info.spawns().size() + "):")
                                   .withStyle(ChatFormatting.GOLD));
                if (info.spawns().isEmpty()) {
                    lines.add(Component.literal("  Nowhere. Structure spawns aren't listed.").withStyle(ChatFormatting.GRAY));
                }
                // Starts as null, so the first row always gets a dimension header. A new header
                // appears whenever the dimension changes from the row before.
                String dimension = null;
                for (MobNetwork.SpawnRow row : info.spawns()) {
                    if (!row.dimension().equals(dimension)) {
                        dimension = row.dimension();
                        lines.add(Component.literal(shortId(dimension) + ":").withStyle(ChatFormatting.YELLOW));
                    }
                    MutableComponent line = Component.literal("  " + shortId(row.biome())).withStyle(ChatFormatting.WHITE)
                                                     .append(Component.literal("  weight " + row.weight() + ", group " + row.min() + (row.max() != row.min() ? "-" + row.max() : ""))
                                                                      .withStyle(ChatFormatting.GRAY));
                    if (!row.tags().isEmpty()) line.append(Component.literal("  [" + row.tags() + "]").withStyle(ChatFormatting.AQUA));
                    lines.add(line);
                }
            }
            case DROPS -> {
                lines.add(Component.literal("Loot table drops in " + shortId(data.dimension()) + ":")
                                   .withStyle(ChatFormatting.GOLD));
                boolean any = false;
                for (MobNetwork.DropRow row : info.drops()) {
                    // Rows added by extraDrops are skipped here and listed after the loot table.
                    if (row.extra()) continue;
                    any = true;
                    Component name = itemName(row.item());
                    // 100% or more counts as always removed and is struck through. Anything from
                    // above 0 is shown as a partial chance.
                    if (row.removedPercent() >= 100) {
                        lines.add(Component.literal("  ").append(name.copy().withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH))
                                          .append(Component.literal("  ✖ Removed").withStyle(ChatFormatting.RED)));
                    } else if (row.removedPercent() > 0) {
                        lines.add(Component.literal("  ").append(name.copy().withStyle(ChatFormatting.WHITE))
                                          .append(Component.literal("  ◐ Removed " + row.removedPercent() + "% of the time").withStyle(ChatFormatting.GOLD)));
                    } else {
                        lines.add(Component.literal("  ").append(name.copy().withStyle(ChatFormatting.WHITE)));
                    }
                }
                if (!any) lines.add(Component.literal("  Its loot table drops nothing.").withStyle(ChatFormatting.GRAY));
                // What extraDrops added, which is not in the loot table at all.
                List<MobNetwork.DropRow> extras = info.drops().stream().filter(MobNetwork.DropRow::extra).toList();
                if (!extras.isEmpty()) {
                    lines.add(Component.literal("Added by extraDrops:").withStyle(ChatFormatting.GOLD));
                    for (MobNetwork.DropRow row : extras) {
                        lines.add(Component.literal("  + ").withStyle(ChatFormatting.GREEN)
                                          .append(itemName(row.item()).copy().withStyle(ChatFormatting.WHITE))
                                          .append(Component.literal("  " + row.detail()).withStyle(ChatFormatting.GRAY)));
                    }
                }
                lines.add(Component.literal("Drop rules apply at once, no restart needed.").withStyle(ChatFormatting.DARK_GRAY));
            }
            case RULES -> {
                if (info.rules().isEmpty()) lines.add(Component.literal("No config lines cover this mob.").withStyle(ChatFormatting.GRAY));
                String list = null;
                for (MobNetwork.RuleRow row : info.rules()) {
                    if (!row.list().equals(list)) {
                        list = row.list();
                        // One header per list, noting the lists that need a restart.
                        lines.add(Component.literal(list + (RESTART_LISTS.contains(list) ? " (needs a world restart)" : "")).withStyle(ChatFormatting.GOLD));
                    }
                    // Any state other than these three is shown as active.
                    MutableComponent line = switch (row.state()) {
                        case MobNetwork.PENDING_RESTART -> Component.literal("  ◔ ").withStyle(ChatFormatting.YELLOW)
                                           .append(Component.literal(row.line()).withStyle(ChatFormatting.WHITE))
                                           .append(Component.literal("  saved, takes effect after restart").withStyle(ChatFormatting.YELLOW));
                        case MobNetwork.REMOVED_PENDING_RESTART -> Component.literal("  ✖ ").withStyle(ChatFormatting.RED)
                                           .append(Component.literal(row.line()).withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.STRIKETHROUGH))
                                           .append(Component.literal("  removed, active until restart").withStyle(ChatFormatting.RED));
                        case MobNetwork.INVALID -> Component.literal("  ⚠ ").withStyle(ChatFormatting.RED)
                                           .append(Component.literal(row.line()).withStyle(ChatFormatting.GRAY))
                                           .append(Component.literal("  invalid, ignored").withStyle(ChatFormatting.RED));
                        default -> Component.literal("  ● ").withStyle(ChatFormatting.GREEN)
                                            .append(Component.literal(row.line()).withStyle(ChatFormatting.WHITE));
                    };
                    lines.add(line);
                }
                lines.add(Component.literal("Lines for every dimension are shown. On a dedicated server these are the server's lists; your own config screen shows your local file.")
                                   .withStyle(ChatFormatting.DARK_GRAY));
            }
        }
        return lines;
    }

    /** Drops the {@code minecraft:} namespace. */
    private static String shortId(String id) {
        return id.startsWith("minecraft:") ? id.substring("minecraft:".length()) : id;
    }

    /** A readable name first, the technical id kept but dimmed, for when you have to write it. */
    private static Component itemName(String id) {
        // A malformed id or an unregistered item falls back to showing the raw id.
        Identifier key = Identifier.tryParse(id);
        Item item =
            key == null ? null : BuiltInRegistries.ITEM.getOptional(key).orElse(null);
        return item == null
            ? Component.literal(id)
            : Component.empty().append(Component.translatable(item.getDescriptionId()))
                       .append(Component.literal(" (" + shortId(id) + ")").withStyle(ChatFormatting.DARK_GRAY));
    }

    /**
     * Print to chat: runs the chat version of inspect for the live mob, or for the
     * entity type when there is none, then closes the screen.
     */
    private void printToChat() {
        if (minecraft.player == null) return;
        String target = "";
        // A live mob with no client level falls through to the type command. One the client cannot
        // find is sent without a UUID.
        if (data.live() && minecraft.level != null) {
            Entity entity = minecraft.level.getEntity(data.networkId());
            if (entity != null) target = " " + entity.getStringUUID();
            minecraft.player.connection.sendCommand("mobsettings inspect chat" + target);
        } else {
            minecraft.player.connection.sendCommand("mobsettings inspect chat type " + data.entity());
        }
        onClose();
    }

    /** A visual line, already wrapped: one component can spend several of them. */
    private record Wrapped(FormattedCharSequence text, int indent) {
    }

    private void renderInfo(GuiGraphicsExtractor graphics) {
        int x0 = panelX - PAD;
        int y0 = boxY;
        int x1 = panelX + panelW;
        // Stops above the bottom button row at height - 28.
        int y1 = height - 36;
        graphics.fill(x0, y0, x1, y1, 0xC0101010);
        graphics.outline(x0 - 1, y0 - 1, x1 - x0 + 2, y1 - y0 + 2, 0xFF5A5A5A);

        // Wrap each line to the panel; continuation lines are indented.
        int textW = panelW - PAD - 6;
        List<Wrapped> wrapped = new ArrayList<>();
        for (Component line : infoLines) {
            // Every part is split to the indented width, the first one too, so a continuation line
            // still fits once INDENT is added.
            List<FormattedCharSequence> parts = font.split(line, textW - INDENT);
            for (int i = 0; i < parts.size(); i++) {
                wrapped.add(new Wrapped(parts.get(i), i == 0 ? 0 : INDENT));
            }
        }
        int top = y0 + PAD;
        // At least one row, even on a very short window, so the scroll clamp and the thumb maths
        // have a positive size to work with.
        int visible = Math.max(1, (y1 - PAD - top) / ROW);
        // Clamps after the lines are counted, so wheel moves, a tab switch or a resize can never
        // scroll past the end. When the text fits, the inner min goes negative and the max brings
        // it to 0. For example, 25 wrapped lines with 10 visible allow a scroll of 0 to 15.
        scroll = Math.max(0, Math.min(scroll, wrapped.size() - visible));

        graphics.enableScissor(x0, y0, x1, y1);
        for (int i = 0; i < visible && scroll + i < wrapped.size(); i++) {
            Wrapped line = wrapped.get(scroll + i);
            graphics.text(font, line.text, panelX + line.indent, top + i * ROW, 0xFFFFFFFF);
        }
        graphics.disableScissor();

        // A scroll bar when the text doesn't fit.
        if (wrapped.size() > visible) {
            int trackTop = y0 + 2;
            int trackH = y1 - y0 - 4;
            // The thumb is the visible share of the track, but never under 12 px. For example, a
            // 200 px track showing 20 of 50 lines gives an 80 px thumb.
            int thumbH = Math.max(12, trackH * visible / wrapped.size());
            // The thumb travels the free part of the track in proportion to scroll. For example,
            // with a 200 px track and an 80 px thumb, scroll 15 of 15 puts it 120 px down, at the
            // bottom. The max(1, …) keeps the divisor above zero, although this branch only runs
            // when there is overflow.
            int thumbY = trackTop + (trackH - thumbH) * scroll / Math.max(1, wrapped.size() - visible);
            graphics.fill(x1 - 5, trackTop, x1 - 2, trackTop + trackH, 0xFF2A2A2A);
            graphics.fill(x1 - 5, thumbY, x1 - 2, thumbY + thumbH, 0xFF9A9A9A);
        }
    }

    /** The wheel scrolls whatever the panel is showing. */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The Equipment tab draws no scrolling panel. Only the right column, from panelX on, takes
        // the wheel; anything else goes to the widgets.
        if (tab != Tab.EQUIPMENT && mouseX >= panelX) {
            // Only the sign of the wheel is used, so any notch moves three lines. Scrolling up
            // lowers the offset. Values out of range are clamped on the next render.
            scroll -= (int) Math.signum(scrollY) * 3;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void init() {
        // Versions are built once. init runs again on every rebuildWidgets and resize, and
        // rebuilding here would throw away the edits held on the previews.
        if (versions.isEmpty()) {
            for (MobNetwork.ViewVariant variant : data.variants()) versions.add(load(variant));
        }

        // At most 460 px wide, and always at least 10 px clear of each window edge.
        int content = Math.min(width - 20, 460);
        int left = (width - content) / 2;
        final int top = 62;
        // The box height is clamped to 80–190. For example, a 400 px window gives min(242, 190) =
        // 190.
        boxH = Math.max(80, Math.min(height - 158, 190));
        // Half the content width, less room for the slot columns, clamped to 70–130. For example,
        // content 460 gives min(186, 130) = 130.
        boxW = Math.max(70, Math.min(content / 2 - 44, 130));
        // Columns, not stacks: the text panel sits beside the mob. The slots ride the
        // mob's edges like they do in the inventory.
        boxX = left + SLOT + GAP;
        boxY = top;
        // Leaves room for the right-hand slot column (GAP + SLOT) plus a margin before the text
        // panel. The panel background starts PAD to the left of this.
        panelX = boxX + boxW + SLOT + 8 + 8;
        panelW = left + content - panelX;

        slots.clear();
        // Left-hand slots stand 20 px apart: an 18 px box plus a 2 px gap.
        for (int i = 0; i < LEFT.size(); i++) slots.add(new SlotBox(LEFT.get(i), boxX - SLOT - GAP, boxY + i * 20));
        // No body slot for a mob that cannot use one.
        int row = 0;
        for (EquipmentSlot slot : RIGHT) {
            // Slots are rebuilt on each init from the current version's preview, so the body box
            // comes and goes as versions are switched. A version with no preview never shows it.
            if (slot == EquipmentSlot.BODY
                && !(preview() instanceof Mob mob && mob.canUseSlot(EquipmentSlot.BODY))) {
                continue;
            }
            slots.add(new SlotBox(slot, boxX + boxW + GAP, boxY + (row++) * 20));
        }
        // Falls back to HEAD when the selected slot has no box, for example BODY after switching
        // to a mob without one.
        if (slots.stream().noneMatch(box -> box.slot == selected)) selected = EquipmentSlot.HEAD;

        // Five tabs share the content width with four gaps between them.
        int tabW = (content - 4 * GAP) / 5;
        for (int i = 0; i < Tab.values().length; i++) {
            Tab t = Tab.values()[i];
            Button button = Button.builder(Component.literal(t.label), b -> {
                // Switching tabs starts the new tab's text at the top.
                tab = t;
                scroll = 0;
                rebuildWidgets();
            }).bounds(left + i * (tabW + GAP), 34, tabW, 20).build();
            // The current tab's button is disabled, which marks it as the one showing.
            button.active = t != tab;
            addRenderableWidget(button);
        }

        // Other tabs get only Print to chat and Close. The equipment controls below are never
        // added for them.
        if (tab != Tab.EQUIPMENT) {
            infoLines = infoLines();
            int each = (Math.min(width - 20, 320) - GAP) / 2;
            int bx = (width - 2 * each - GAP) / 2;
            addSlotButton("Print to chat", "Print the chat version of inspect, for copying or sharing.",
                bx, height - 28, each, minecraft.player != null, this::printToChat);
            addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                                      .bounds(bx + each + GAP, height - 28, each, 20).build());
            return;
        }

        // The version switcher only shows when there is more than one version.
        int y = boxY;
        if (versions.size() > 1) {
            Button cycle = Button.builder(
                Component.literal(
                    "◀ " + (variant + 1) + "/" + versions.size() + ": " + versions.get(variant).label + " ▶"),
                b -> {
                    // Steps forward and wraps from the last version back to the first.
                    variant = (variant + 1) % versions.size();
                    rebuildWidgets();
                })
                .bounds(panelX, y, panelW, 20).build();
            cycle.setTooltip(Tooltip.create(Component.literal(
                "Switch between the plain mob and each addSpawns line for it. Edits are kept per version.")));
            addRenderableWidget(cycle);
            y += 24;
        }

        // Skips the two text rows renderPanel draws at the top of the panel: the selected slot and
        // its item.
        y += 24;
        int half = (panelW - GAP) / 2;
        boolean canEdit = preview() != null;
        addSlotButton("Edit item…", "Open the item editor for this slot.",
            panelX, y, half, canEdit, this::editSelected);
        addSlotButton("Use held item", "Put a copy of the item in your main hand into this slot.",
            panelX + half + GAP, y, half, canEdit && minecraft.player != null
                && !minecraft.player.getMainHandItem().isEmpty(),
            () -> set(selected, minecraft.player.getMainHandItem().copy()));
        y += 24;
        addSlotButton("Clear", "Empty this slot. Reset brings the old item back.",
            panelX, y, half, canEdit && !stack(selected).isEmpty(), () -> set(selected, ItemStack.EMPTY));
        addSlotButton("Reset", "Put back what this slot had when the screen opened.",
            panelX + half + GAP, y, half, canEdit && changed(selected), () -> set(selected, original(selected).copy()));

        // What this mob becomes: a config line to keep, or the live mob you are looking at.
        int actions = (Math.min(width - 20, 320) - GAP) / 2;
        int ax = (width - 2 * actions - GAP) / 2;
        Version version = versions.get(variant);
        // "addSpawns line N" numbers from 1, so its button does too.
        addSlotButton(version.index >= 0 ? "Save to config" : "Add to config",
            version.index >= 0
                ? "Replace addSpawns line " + (version.index + 1) + " with this gear. Shows the line first."
                : "Add this mob as a new addSpawns line (weight 10 in this dimension). Shows the line first.",
            ax, height - 52, actions, preview() != null && !waiting, this::saveToConfig);
        addSlotButton("Apply to mob",
            data.live() ? "Give the live mob exactly this gear. It also stops it despawning."
                        : "Only a live mob can be changed: run /mobsettings inspect while looking at one.",
            ax + actions + GAP, height - 52, actions,
            data.live() && preview() != null && !waiting && changed(), this::applyToMob);

        // Clipboard actions; these work without a live mob.
        int bottom = height - 28;
        int each = (Math.min(width - 20, 460) - 4 * GAP) / 5;
        int x = (width - 5 * each - 4 * GAP) / 2;
        boolean has = preview() != null;
        addSlotButton("Copy line", "Copy this mob as an addSpawns line, ready to paste into the config or a rule list.",
            x, bottom, each, has, this::copyLine);
        addSlotButton("Copy data", "Copy only the {...} data, for an addSpawns line's entity field.",
            x + each + GAP, bottom, each, has, this::copyData);
        addSlotButton("Paste", "Load the equipment from an addSpawns line, {...} data or a /summon command on the clipboard.",
            x + 2 * (each + GAP), bottom, each, has, this::paste);
        addSlotButton("Reset all", "Undo every change to this version.",
            x + 3 * (each + GAP), bottom, each, changed(), this::resetAll);
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose())
                                  .bounds(x + 4 * (each + GAP), bottom, each, 20).build());
    }

    /** Whether any equipment slot differs from how the mob came in, in this version. */
    private boolean changed() {
        for (SlotBox box : slots) if (changed(box.slot)) return true;
        return false;
    }

    /** A button that says what it does in a word and carries the rest of the sentence. */
    private void addSlotButton(String label, String tooltip, int x, int y, int w, boolean active, Runnable action) {
        Button button = Button.builder(Component.literal(label), b -> action.run()).bounds(x, y, w, 20).build();
        button.setTooltip(Tooltip.create(Component.literal(tooltip)));
        button.active = active;
        addRenderableWidget(button);
    }

    /** Builds the preview mob for one version from its data. */
    private Version load(MobNetwork.ViewVariant v) {
        Version version = new Version();
        version.line = v.line();
        version.index = v.index();
        version.label = v.label();
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE
            .getOptional(Identifier.tryParse(data.entity())).orElse(null);
        // A version without a preview has a null preview, so every edit button and copy button
        // stays disabled for it.
        if (type == null || minecraft.level == null) {
            version.error = Component.literal("Unknown entity on this client: " + data.entity());
            return version;
        }
        try {
            Entity entity = type.create(minecraft.level, EntitySpawnReason.LOAD);
            if (!(entity instanceof LivingEntity living)) {
                version.error = Component.literal(data.entity() + " can't be previewed");
                return version;
            }
            living.setId(-1);
            living.load(TagValueInput.create(
                ProblemReporter.DISCARDING, registries(), v.nbt().copy()));
            living.setYRot(0.0F);
            living.yBodyRot = 0.0F;
            living.yHeadRot = 0.0F;
            version.preview = living;
            // Every EquipmentSlot is recorded, not only the ones given a box. Reset all and the
            // unsaved count use this full set.
            for (EquipmentSlot slot : EquipmentSlot.values()) version.original.put(slot, living.getItemBySlot(slot).copy());
        } catch (RuntimeException ex) {
            // Never let a mod's entity take the whole screen down.
            version.error = Component.literal("Preview failed: " + ex.getClass().getSimpleName());
        }
        return version;
    }

    /** The current version's preview mob, or null if it couldn't be built. */
    private @Nullable LivingEntity preview() {
        return versions.get(variant).preview;
    }

    private ItemStack stack(EquipmentSlot slot) {
        LivingEntity preview = preview();
        return preview == null ? ItemStack.EMPTY : preview.getItemBySlot(slot);
    }

    /** What this mob had when the screen opened, so every edit can read as a diff. */
    private ItemStack original(EquipmentSlot slot) {
        return versions.get(variant).original.getOrDefault(slot, ItemStack.EMPTY);
    }

    private boolean changed(EquipmentSlot slot) {
        return !ItemStack.matches(stack(slot), original(slot));
    }

    /**
     * Counts across every version and every slot kept in original, not only the slots on screen.
     * The close warning therefore covers edits on versions not shown.
     */
    private int changedCount() {
        int count = 0;
        for (Version version : versions) {
            if (version.preview == null) continue;
            for (Map.Entry<EquipmentSlot, ItemStack> entry : version.original.entrySet()) {
                if (!ItemStack.matches(version.preview.getItemBySlot(entry.getKey()), entry.getValue())) count++;
            }
        }
        return count;
    }

    /** Changes a slot on the preview only. */
    private void set(EquipmentSlot slot, ItemStack stack) {
        LivingEntity preview = preview();
        if (preview == null) return;
        preview.setItemSlot(slot, stack);
        rebuildWidgets();
    }

    private void resetAll() {
        Version version = versions.get(variant);
        if (version.preview == null) return;
        // Copies again, so the originals stay untouched by edits made after a reset.
        version.original.forEach((slot, stack) -> version.preview.setItemSlot(slot, stack.copy()));
        rebuildWidgets();
    }

    private void notice(String text, boolean error) {
        this.notice = Component.literal(text);
        this.noticeError = error;
    }

    /**
     * The line the current gear would be written as, rebuilt from the preview and the
     * rest of the version's line. Empty slots are left out: a mob keeps its own gear
     * for them.
     */
    private @Nullable EntityLine currentLine() {
        if (preview() == null) return null;
        Version version = versions.get(variant);
        // An empty line means the plain mob, with index -1. Otherwise the first field of its line
        // holds the data to start from.
        EntityLine line = version.line.isEmpty()
            ? null
            : EntityLine.parse(SpawnLines.fieldData(SpawnLines.split(version.line)[0]));
        // No line yet: start from the mob's own drop chances, so the first save keeps them.
        if (line == null) {
            line = new EntityLine();
            // Relies on versions being filled from data.variants() in the same order, so the same
            // index finds the same variant.
            readDropChances(data.variants().get(variant).nbt(), line);
        }
        // The items come from the preview as it is now.
        line.items.clear();
        line.counts.clear();
        for (SlotBox box : slots) {
            ItemStack stack = stack(box.slot);
            // Empty slots are left out of the line. A count is written only above 1, so single
            // items stay in their short form.
            if (stack.isEmpty()) continue;
            line.items.put(box.slot.getName(), itemText(stack));
            if (stack.getCount() > 1) line.counts.put(box.slot.getName(), stack.getCount());
        }
        return line;
    }

    /** Copies the mob's drop chances into the line, leaving out the default ones. */
    private static void readDropChances(CompoundTag nbt, EntityLine line) {
        nbt.getCompound("drop_chances").ifPresent(chances -> {
            for (String slot : chances.keySet()) {
                chances.getFloat(slot).ifPresent(chance -> chance(line, slot, chance));
            }
        });
    }

    private static void chance(EntityLine line, String slot, float chance) {
        // Vanilla's normal chance, kept implicitly rather than saved on every line.
        if (Math.abs(chance - 0.085F) > 1e-06) line.chances.put(slot, RuleType.format(chance));
    }

    private @Nullable String dataText() {
        EntityLine line = currentLine();
        if (line == null) return null;
        try {
            return line.text();
        } catch (CommandSyntaxException ex) {
            notice("Couldn't write the data: " + ex.getMessage(), true);
            return null;
        }
    }

    private boolean anyEmpty() {
        return slots.stream().anyMatch(box -> stack(box.slot).isEmpty());
    }

    /** The entity's data alone: what the addSpawns entity field holds. */
    private void copyData() {
        String text = dataText();
        if (text == null) return;
        minecraft.keyboardHandler.setClipboard(text);
        // Empty data text means no slot holds anything.
        notice(text.isEmpty() ? "Copied: no data, every slot is empty" : "Copied the entity data", false);
    }

    /** A whole ready-to-paste addSpawns line. */
    private @Nullable String lineText() {
        String text = dataText();
        if (text == null) return null;
        Version version = versions.get(variant);
        if (version.line.isEmpty()) {
            // No line yet: a new one in this dimension with weight 10.
            return data.entity() + text + "|" + data.dimension() + "|?|10";
        }
        String[] fields = SpawnLines.split(version.line);
        // Only the data of the first field changes. The entity id and every other field of the
        // line are kept as written.
        fields[0] = SpawnLines.fieldId(fields[0]) + text;
        return String.join("|", fields);
    }

    private void copyLine() {
        String line = lineText();
        if (line == null) return;
        minecraft.keyboardHandler.setClipboard(line);
        notice("Copied an addSpawns line" + (anyEmpty() ? " (empty slots keep the mob's own gear)" : ""), false);
    }

    /**
     * Write the gear onto this mob's addSpawns line, after showing that line. A
     * version without an addSpawns line gets a new one added.
     */
    private void saveToConfig() {
        String line = lineText();
        if (line == null) return;
        Version version = versions.get(variant);
        boolean replace = version.index >= 0;
        // Only a replace can match the line unchanged. A new line has no stored text, so it always
        // goes to the confirmation.
        if (replace && line.equals(version.line)) {
            notice("addSpawns line " + (version.index + 1) + " already has this gear", false);
            return;
        }
        Component question = Component.literal(replace
            ? "Replace addSpawns line " + (version.index + 1) + "?"
            : "Add this addSpawns line?");
        Component message = Component.literal(line + (anyEmpty()
            ? "\n\nEmpty slots aren't written: the mob keeps its own gear there." : ""));
        // Reopen this screen whatever they answer, so the live preview survives.
        minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            // Reopening runs init again, and the versions are kept because the list is already
            // filled. The send happens only after that, with this screen showing.
            minecraft.gui.setScreen(this);
            if (!yes) return;
            this.waiting = true;
            this.sentVariant = variant;
            notice("Saving…", false);
            // Carries the line as it stood and the line to write, with no entity and no equipment,
            // since the first flag marks this as a save.
            ClientView.send(new MobNetwork.ViewEdit(false, version.index, version.line, line, -1, Map.of()));
        }, question, message, Component.literal(replace ? "Replace" : "Add"), CommonComponents.GUI_CANCEL));
    }

    /** Sends the gear on screen to the live mob; an empty slot is sent as an empty tag. */
    private void applyToMob() {
        LivingEntity preview = preview();
        if (preview == null || !data.live()) return;
        Map<String, CompoundTag> equipment = new HashMap<>();
        for (SlotBox box : slots) {
            ItemStack stack = stack(box.slot);
            // An empty tag stands for an empty slot, so the live mob is sent every shown slot,
            // including the cleared ones.
            equipment.put(box.slot.getName(), stack.isEmpty() ? new CompoundTag() : (CompoundTag) saveStack(stack));
        }
        this.waiting = true;
        this.sentVariant = variant;
        notice("Applying…", false);
        ClientView.send(new MobNetwork.ViewEdit(true, -1, "", "", data.networkId(), equipment));
    }

    /** The server's answer to a save, an add, or an apply. */
    void onEditResult(MobNetwork.ViewEditResult result) {
        // Cleared on failure too, so the save and apply buttons come back after any answer.
        this.waiting = false;
        notice(result.message(), !result.ok());
        if (result.ok()) {
            Version version = versions.get(sentVariant);
            // A save reports back the line and index it wrote. The label numbers the line from 1,
            // to match what the config shows.
            if (!result.apply()) {
                // Reflect the write in this version, so a second save says "already has
                // this gear" instead of adding the same line twice.
                version.line = result.line();
                version.index = result.index();
                version.label = "addSpawns line " + (result.index() + 1);
            }
            // After an apply, or a save for a mob that isn't live, the current gear becomes the original.
            if (result.apply() || !data.live()) {
                if (version.preview != null) {
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        version.original.put(slot, version.preview.getItemBySlot(slot).copy());
                    }
                }
            }
        }
        // The answer can arrive while the confirm dialog or the item editor is open. Widgets are
        // rebuilt only when this screen is showing; otherwise they are rebuilt when it next opens.
        if (minecraft.gui.screen() == this) rebuildWidgets();
    }

    /**
     * Adopt the equipment of an addSpawns line, {...} data or /summon command on the
     * clipboard, onto THIS mob. An item string that can't be read leaves its slot as it was.
     */
    private void paste() {
        String clipboard = minecraft.keyboardHandler.getClipboard().trim();
        // Strip the quotes of a line copied as a quoted string.
        if (clipboard.startsWith("\"")) clipboard = clipboard.replaceAll("^\"|\",?$", "").replace("\\\"", "\"");
        // Paste takes an addSpawns line, a bare entity, or the {...} data of either.
        String field = clipboard.contains("|") ? SpawnLines.split(clipboard)[0] : clipboard;
        // An empty clipboard goes straight to the notice, without parsing.
        EntityLine line = clipboard.isEmpty() ? null : EntityLine.parse(EntityLine.fromClipboard(field));
        if (line == null) {
            notice("The clipboard has no entity data to paste", true);
            return;
        }
        // Refuse data the line reports a problem with.
        String problem = line.problem();
        if (problem != null) {
            notice("Can't paste: " + problem, true);
            return;
        }

        int count = 0;
        for (SlotBox box : slots) {
            String text = line.items.get(box.slot.getName());
            // Blank or missing items are skipped and not counted, so only slots that get an item
            // are reported.
            if (text == null || text.isBlank()) continue;
            setFromText(box.slot, text);
            count++;
        }
        if (count == 0) {
            notice("The pasted data has no equipment for this mob's slots", true);
            return;
        }
        // Name the source mob when it differs from this one.
        String id = SpawnLines.fieldId(field);
        // Treated as another mob only when the id is a bare id: not data starting with '{', not a
        // command with spaces, and with a full form that differs from this entity.
        boolean otherMob = !id.isEmpty() && !id.startsWith("{") && !id.contains(" ")
            && !ItemLine.fullId(id).equals(data.entity());
        notice("Pasted " + count + " slot" + (count == 1 ? "" : "s") + (otherMob ? " from " + id : ""), false);
        // setFromText does not rebuild the widgets itself, so the buttons catch up here.
        rebuildWidgets();
    }

    private void editSelected() {
        EquipmentSlot slot = selected;
        minecraft.gui.setScreen(new ItemDataScreen(this, slotName(slot), itemText(stack(slot)),
            false, text -> setFromText(slot, text)));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        Component sub = Component.literal(data.entity()
            + (data.live() ? " · live mob" : " · spawn data") + " · " + data.dimension());
        graphics.centeredText(this.font, sub.copy().withStyle(ChatFormatting.GRAY), this.width / 2, 22, 0xFFFFFFFF);

        int changes = changedCount();
        if (changes > 0) {
            graphics.centeredText(this.font, Component.literal("● " + changes + " unsaved change" + (changes == 1 ? "" : "s")
                + (data.live() ? " (apply or save them)" : " (save them to keep them)")),
                this.width / 2, this.height - 64, CHANGED);
        }
        if (notice != null) {
            graphics.centeredText(this.font, notice, this.width / 2, this.height - 76,
                noticeError ? 0xFFFF6B6B : 0xFF7CFC7C);
        }

        renderPreview(graphics, mouseX, mouseY);
        // The slots are drawn on every tab.
        SlotBox hovered = null;
        for (SlotBox box : slots) {
            renderSlot(graphics, box);
            if (box.contains(mouseX, mouseY)) hovered = box;
        }
        if (tab == Tab.EQUIPMENT) renderPanel(graphics); else renderInfo(graphics);
        if (hovered != null) graphics.setComponentTooltipForNextFrame(this.font, slotTooltip(hovered.slot), mouseX, mouseY);
    }

    private void renderPreview(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // A frame, then the mob, or what went wrong building it.
        graphics.fill(boxX, boxY, boxX + boxW, boxY + boxH, 0xC0101010);
        graphics.outline(boxX - 1, boxY - 1, boxW + 2, boxH + 2, 0xFF5A5A5A);
        Version version = versions.get(variant);
        if (version.preview != null) {
            LivingEntity preview = version.preview;
            // Scale the mob to fit the box, within limits.
            float size = Math.max(preview.getBbHeight(), preview.getBbWidth() * 0.8F);
            // The mob's height, or 0.8 of its width for wide mobs, is fitted to 62% of the box and
            // clamped to 4–70. For example, a 190 px box and a mob 1.95 tall give 190 × 0.62 /
            // 1.95 ≈ 60. The 0.3 floor keeps tiny mobs from hitting the cap on size alone.
            int scale = (int) Math.max(4, Math.min(70, boxH * 0.62F / Math.max(size, 0.3F)));
            // Follows the cursor inside the box; otherwise it looks straight ahead.
            boolean inside = mouseX >= boxX && mouseX < boxX + boxW && mouseY >= boxY && mouseY < boxY + boxH;
            float lookX = inside ? mouseX : boxX + boxW / 2f;
            // Outside the box the mob looks at the box centre, raised by half its drawn height, so
            // it gazes level rather than down.
            float lookY = inside ? mouseY : boxY + boxH / 2f - preview.getBbHeight() * scale / 2f;
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                graphics, boxX, boxY, boxX + boxW, boxY + boxH, scale, 0.0625f, lookX, lookY, preview);
        } else if (version.error != null) {
            graphics.textWithWordWrap(this.font, version.error, boxX + 6, boxY + boxH / 2 - 10,
                boxW - 12, 0xFFFF6B6B);
        }
    }

    /** One slot: recessed panel, item, count, and the fact that it was changed. */
    private void renderSlot(GuiGraphicsExtractor graphics, SlotBox box) {
        int x = box.x;
        int y = box.y;
        graphics.fill(x, y, x + SLOT, y + SLOT, 0xFF373737);
        graphics.fill(x + 1, y + 1, x + SLOT, y + SLOT, 0xFFFFFFFF);
        graphics.fill(x + 1, y + 1, x + SLOT - 1, y + SLOT - 1, 0xFF8B8B8B);
        ItemStack stack = stack(box.slot);
        if (!stack.isEmpty()) {
            graphics.item(stack, x + 1, y + 1);
            graphics.itemDecorations(this.font, stack, x + 1, y + 1);
        } else if (EMPTY_ICONS.containsKey(box.slot)) {
            // The sprite the inventory uses, which also says what kind of gear goes here.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED,
                EMPTY_ICONS.get(box.slot), x + 1, y + 1, 16, 16);
        }
        if (box.slot == selected) graphics.outline(x - 1, y - 1, SLOT + 2, SLOT + 2, 0xFFFFFFFF);
        // A 3 px corner mark in the same colour as the unsaved-changes count.
        if (changed(box.slot)) graphics.fill(x + SLOT - 4, y + 1, x + SLOT - 1, y + 4, CHANGED);
    }

    private void renderPanel(GuiGraphicsExtractor graphics) {
        int y = boxY + (versions.size() > 1 ? 24 : 0);
        ItemStack stack = stack(selected);
        Component name = Component.literal("Selected: ").withStyle(ChatFormatting.GRAY)
                                  .append(slotName(selected).copy().withStyle(ChatFormatting.YELLOW));
        if (changed(selected)) name = name.copy().append(Component.literal("  ● changed").withStyle(ChatFormatting.GOLD));
        graphics.text(this.font, name, panelX, y + 2, 0xFFFFFFFF);
        Component item = stack.isEmpty() ? Component.literal("Empty").withStyle(ChatFormatting.DARK_GRAY) : stack.getHoverName();
        graphics.text(this.font, this.font.substrByWidth(item, panelW).getString(), panelX, y + 13,
            stack.isEmpty() ? 0xFF777777 : 0xFFFFFFFF);
        if (changed(selected)) {
            ItemStack old = original(selected);
            String was = "was: " + (old.isEmpty() ? "empty" : old.getHoverName().getString());
            graphics.text(this.font, this.font.plainSubstrByWidth(was, panelW),
                panelX + panelW - Math.min(panelW, this.font.width(was)), y + 13, 0xFF999999);
        }

        // The addSpawns line this version is saved as, if any.
        y += 78;
        Version version = versions.get(variant);
        if (!version.line.isEmpty()) {
            graphics.text(this.font, Component.literal("Saved as addSpawns line " + (version.index + 1) + ":")
                .withStyle(ChatFormatting.GRAY), panelX, y, 0xFFFFFFFF);
            y += 11;
            List<FormattedCharSequence> lines = this.font.split(Component.literal(version.line), panelW);
            // Shows only the wrapped lines that fit above height - 82, where the action buttons
            // begin, but always at least one.
            int max = Math.max(1, (this.height - 82 - y) / 10);
            for (int i = 0; i < Math.min(lines.size(), max); i++) {
                graphics.text(this.font, lines.get(i), panelX, y, 0xFFAAAAAA);
                y += 10;
            }
        }
        graphics.text(this.font, Component.literal("Click a slot to select it.").withStyle(ChatFormatting.DARK_GRAY),
            boxX - SLOT - GAP, boxY + boxH + 6, 0xFFFFFFFF);
    }

    private List<Component> slotTooltip(EquipmentSlot slot) {
        List<Component> lines = new ArrayList<>();
        lines.add(slotName(slot).copy().withStyle(ChatFormatting.GOLD));
        ItemStack stack = stack(slot);
        if (stack.isEmpty()) {
            lines.add(Component.literal("Empty").withStyle(ChatFormatting.DARK_GRAY));
        } else {
            // The real item tooltip: enchantments, attributes, lore.
            lines.addAll(stack.getTooltipLines(Item.TooltipContext.of(minecraft.level),
                minecraft.player, TooltipFlag.Default.NORMAL));
        }
        if (changed(slot)) {
            ItemStack old = original(slot);
            lines.add(Component.literal("Changed, was: " + (old.isEmpty() ? "empty" : old.getHoverName().getString()))
                                   .withStyle(ChatFormatting.GOLD));
        }
        return lines;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        int button = event.button();
        for (SlotBox box : slots) {
            if (!box.contains(mouseX, mouseY)) continue;
            // On any tab a click selects the slot; a left click on the selected one opens the item.
            if (tab != Tab.EQUIPMENT) {
                tab = Tab.EQUIPMENT;
                selected = box.slot;
                rebuildWidgets();
            } else if (selected == box.slot && button == 0 && preview() != null) {
                editSelected();
            } else {
                selected = box.slot;
                rebuildWidgets();
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Without unsaved changes the screen closes straight away. Otherwise it asks first, and
        // Cancel brings this screen back as it was.
        if (changedCount() == 0) {
            ClientView.closed(this);
            super.onClose();
            return;
        }
        minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            if (yes) {
                ClientView.closed(this);
                super.onClose();
            } else {
                minecraft.gui.setScreen(this);
            }
        }, Component.translatable("mobsettings.ui.data.confirmDiscard"),
            Component.translatable("mobsettings.ui.data.confirmDiscard.message"),
            Component.translatable("mobsettings.ui.data.discard"), CommonComponents.GUI_CANCEL));
    }

    private static Component slotName(EquipmentSlot slot) {
        return Component.translatable("mobsettings.ui.slot." + slot.getName());
    }

    private HolderLookup.Provider registries() {
        // Needs a client level. Every caller works on a preview, and a preview is only built when
        // a level existed.
        return minecraft.level.registryAccess();
    }

    private Tag saveStack(ItemStack stack) {
        // An item the codec cannot encode becomes an empty tag.
        return ItemStack.CODEC.encodeStart(registries().createSerializationContext(NbtOps.INSTANCE), stack)
                              .result().orElseGet(CompoundTag::new);
    }

    String itemText(ItemStack stack) {
        if (stack.isEmpty()) return "";
        Tag saved = saveStack(stack);
        // A tag that is not a compound, or one ItemLine cannot read, becomes empty text.
        ItemLine line = saved instanceof CompoundTag nbt ? ItemLine.fromTag(nbt) : null;
        return line == null ? "" : line.text();
    }

    /** Loads a typed string through the real codec: an invalid one is rejected, not guessed at. */
    private void setFromText(EquipmentSlot slot, String text) {
        LivingEntity preview = preview();
        // Text identical to the current item does nothing. This way an editor closed without
        // changes keeps the stack exactly as it is.
        if (preview == null || text.equals(itemText(stack(slot)))) return;
        // Blank text clears the slot without going through the parser.
        if (text.isBlank()) {
            preview.setItemSlot(slot, ItemStack.EMPTY);
            return;
        }
        ItemLine line = ItemLine.parse(text);
        // Text that cannot be parsed leaves the slot as it was. So does text that fails to encode,
        // and a codec that rejects it empties the slot.
        if (line == null) return;
        try {
            // Keep the count already shown, so a stack doesn't turn into one item.
            int count = Math.max(1, stack(slot).getCount());
            preview.setItemSlot(slot, ItemStack.CODEC.parse(
                registries().createSerializationContext(NbtOps.INSTANCE), line.toTag(count))
                .result().orElse(ItemStack.EMPTY));
        } catch (CommandSyntaxException ignored) {
            // Leave the slot untouched.
        }
    }

    /** Every slot's item as text, by slot name. */
    Map<String, String> equipmentText() {
        // Insertion order keeps the slots in the order they are laid out on screen.
        Map<String, String> items = new LinkedHashMap<>();
        for (SlotBox box : slots) items.put(box.slot.getName(), itemText(stack(box.slot)));
        return items;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
