// Replacement of the config-editor library: the rule list editor (lines as sentences, a field-by-field line editor).
package com.brideren.thedragonlib.client.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Edits one config list of rule lines. Each line is shown by its describe sentence (an invalid
 * line by its text and error) with Edit and Delete buttons; Add opens an empty line in the
 * editor, Pick adds lines through the mod's {@link EntryPicker}. Done hands the edited list to
 * the callback, Cancel (or Escape) leaves it untouched.
 */
public class RuleListScreen extends Screen {
    private static final String SEPARATOR = " \u203A ";
    private static final int TOP = 32;
    private static final int ROW = 24;
    private static final int FOOTER = 36;
    private static final int INDENT = 12;
    private static final int EDIT_TOP = 26;
    private static final int EDIT_ROW = 21;

    private final Screen parent;
    private final RuleType type;
    private final RuleListContext ctx;
    private final List<String> lines;
    private final @Nullable EntryPicker picker;
    private final Consumer<List<String>> onDone;
    private @Nullable RuleConversions conversions;
    private int groupField = -1;
    private int groupThreshold;
    private Function<String, String> groupKey = Function.identity();
    private int scroll;
    private List<Row> rows = List.of();

    /** A row of the list: a group heading or one line (indented when it belongs to a group). */
    private sealed interface Row permits Heading, Line {
    }

    private record Heading(Component label) implements Row {
    }

    private record Line(int index, boolean grouped) implements Row {
    }

    public RuleListScreen(Screen parent, RuleType type, RuleListContext ctx, List<? extends String> lines,
            @Nullable EntryPicker picker, Consumer<List<String>> onDone) {
        super(Component.translatableWithFallback(ctx.configPrefix() + type.key(), type.key()));
        this.parent = parent;
        this.type = type;
        this.ctx = ctx;
        this.lines = new ArrayList<>(lines);
        this.picker = picker;
        this.onDone = onDone;
    }

    /** New lines start with the conversions' default values. */
    public RuleListScreen withConversions(RuleConversions conversions) {
        this.conversions = conversions;
        return this;
    }

    /**
     * Lines whose field (read through key, e.g. without its data) is shared by at least threshold
     * lines are shown together under a heading naming it.
     */
    public RuleListScreen withGrouping(int field, int threshold, Function<String, String> key) {
        this.groupField = field;
        this.groupThreshold = threshold;
        this.groupKey = key;
        return this;
    }

    public static Component crumbs(Component... parts) {
        MutableComponent joined = Component.empty();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                joined.append(Component.literal(SEPARATOR));
            joined.append(parts[i]);
        }
        return joined;
    }

    private Component ui(String key, String fallback) {
        return Component.translatableWithFallback(ctx.uiPrefix() + key, fallback);
    }

    private static void show(Screen screen) {
        Minecraft.getInstance().gui.setScreen(screen);
    }

    private static boolean shown(Screen screen) {
        return Minecraft.getInstance().gui.screen() == screen;
    }

    /** The line's sentence, or its text with the error when it is not valid. */
    Component sentence(String line) {
        String error = type.validate(line, ctx);
        if (error != null)
            return Component.literal(line + " \u2014 ").append(RuleType.error(error)).withStyle(ChatFormatting.RED);
        return type.format().describe(type.split(line), type, ctx);
    }

    private @Nullable String groupOf(String line) {
        if (groupField < 0 || !type.format().matches(line, type))
            return null;
        String[] values = type.split(line);
        return groupField < values.length ? groupKey.apply(values[groupField]).trim() : null;
    }

    private List<Row> buildRows() {
        List<Row> built = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        Map<String, Integer> counts = new HashMap<>();
        for (String line : lines) {
            String key = groupOf(line);
            keys.add(key);
            if (key != null)
                counts.merge(key, 1, Integer::sum);
        }
        Set<String> done = new HashSet<>();
        for (int i = 0; i < lines.size(); i++) {
            String key = keys.get(i);
            if (key == null || counts.get(key) < groupThreshold) {
                built.add(new Line(i, false));
            } else if (done.add(key)) {
                // The group sits where its first line is, with all its lines in list order.
                RuleType.Field field = type.fields().get(groupField);
                Component name = key.isEmpty() || key.equals("*") ? ctx.suggestions().anyLabel(field)
                        : Component.literal(ctx.suggestions().displayName(field, key));
                built.add(new Heading(name.copy().append(Component.literal(" (" + counts.get(key) + ")"))
                        .withStyle(ChatFormatting.YELLOW)));
                for (int j = i; j < lines.size(); j++)
                    if (key.equals(keys.get(j)))
                        built.add(new Line(j, true));
            }
        }
        return built;
    }

    private int visibleRows() {
        return Math.max(1, (height - TOP - FOOTER) / ROW);
    }

    @Override
    protected void init() {
        rows = buildRows();
        scroll = Math.max(0, Math.min(scroll, rows.size() - visibleRows()));
        for (int r = scroll; r < Math.min(rows.size(), scroll + visibleRows()); r++) {
            if (!(rows.get(r) instanceof Line line))
                continue;
            int y = TOP + (r - scroll) * ROW;
            int index = line.index();
            addRenderableWidget(Button.builder(ui("rules.edit", "Edit"), b -> edit(index))
                    .bounds(width - 114, y, 50, 20).build());
            addRenderableWidget(Button.builder(ui("rules.delete", "Delete"), b -> delete(index))
                    .bounds(width - 60, y, 50, 20).build());
        }
        int y = height - 28;
        int each = (Math.min(width - 20, 400) - 3 * 4) / 4;
        int x = (width - 4 * each - 3 * 4) / 2;
        addRenderableWidget(Button.builder(ui("rules.add", "Add"), b -> add())
                .bounds(x, y, each, 20).build());
        Button pick = Button.builder(ui("rules.pick", "Pick\u2026"), b -> pick())
                .bounds(x + each + 4, y, each, 20).build();
        pick.active = picker != null && picker.isAvailable();
        addRenderableWidget(pick);
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> done())
                .bounds(x + 2 * (each + 4), y, each, 20).build());
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(x + 3 * (each + 4), y, each, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        if (rows.isEmpty())
            graphics.centeredText(font, ui("rules.empty", "No rules yet."), width / 2, TOP + 6, 0xFFA0A0A0);
        for (int r = scroll; r < Math.min(rows.size(), scroll + visibleRows()); r++) {
            int y = TOP + (r - scroll) * ROW + 6;
            switch (rows.get(r)) {
                case Heading heading -> graphics.text(font, heading.label(), 10, y, 0xFFFFFF55);
                case Line line -> graphics.text(font, sentence(lines.get(line.index())),
                        10 + (line.grouped() ? INDENT : 0), y, 0xFFFFFFFF);
            }
        }
        if (rows.size() > visibleRows())
            graphics.text(font, Component.literal((scroll + 1) + "\u2013"
                    + Math.min(rows.size(), scroll + visibleRows()) + " / " + rows.size()), 10, height - 46, 0xFFA0A0A0);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll -= (int) Math.signum(scrollY);
        rebuildWidgets();
        return true;
    }

    private void edit(int index) {
        show(new LineEditor(this, index, type.split(lines.get(index))));
    }

    private void delete(int index) {
        lines.remove(index);
        rebuildWidgets();
    }

    /** A new line: every field blank but those the conversions give a default. */
    private void add() {
        String[] values = new String[type.fields().size()];
        boolean known = conversions != null && conversions.type(type.key()) != null;
        for (int i = 0; i < values.length; i++) {
            String value = known ? conversions.defaultValue(type, type.fields().get(i)) : null;
            values[i] = value == null ? "" : value;
        }
        show(new LineEditor(this, -1, values));
    }

    private void pick() {
        if (picker == null || !picker.isAvailable())
            return;
        picker.open(this, List.copyOf(lines), added -> {
            for (String line : added)
                if (!lines.contains(line))
                    lines.add(line);
            if (shown(this))
                rebuildWidgets();
        });
    }

    private void done() {
        onDone.accept(List.copyOf(lines));
        show(parent);
    }

    @Override
    public void onClose() {
        show(parent);
    }

    /** Stores the edited line: in place, or at the end for a new one (index -1). */
    private void put(int index, String line) {
        if (index < 0) {
            lines.add(line);
            // Shows the new line.
            scroll = Integer.MAX_VALUE;
        } else {
            lines.set(index, line);
        }
    }

    /**
     * One line, field by field: a text box per field, a switch for toggles, a Choose button on
     * picker fields (the source's any label, selectors and options) and the field extension's
     * button where it applies. Done (only while the line is valid) puts the line back in the list.
     */
    private static final class LineEditor extends Screen {
        private final RuleListScreen list;
        private final int index;
        private final String[] values;
        private @Nullable String error;
        private @Nullable Button doneButton;

        /** values: one per field of the type, as the format's split gives them. */
        LineEditor(RuleListScreen list, int index, String[] values) {
            super(crumbs(list.getTitle(), list.ui(index < 0 ? "rules.addTitle" : "rules.editTitle",
                    index < 0 ? "New rule" : "Edit rule")));
            this.list = list;
            this.index = index;
            this.values = values;
        }

        private RuleType type() {
            return list.type;
        }

        private RuleListContext ctx() {
            return list.ctx;
        }

        private String line() {
            return type().join(values.clone());
        }

        private void revalidate() {
            error = type().validate(line(), ctx());
            if (doneButton != null)
                doneButton.active = error == null;
        }

        private void changed() {
            revalidate();
            if (shown(this))
                rebuildWidgets();
        }

        @Override
        protected void init() {
            List<RuleType.Field> fields = type().fields();
            int boxX = 110;
            for (int i = 0; i < fields.size(); i++) {
                RuleType.Field field = fields.get(i);
                int field_ = i;
                int y = EDIT_TOP + i * EDIT_ROW;
                int right = width - 10;
                FieldExtension extension = type().extension(i, ctx());
                if (extension != null) {
                    Button data = Button.builder(extension.buttonLabel(type(), i),
                            b -> extension.open(this, type(), field_, values[field_], raw -> {
                                values[field_] = raw;
                                changed();
                            })).bounds(right - 60, y, 60, 20).build();
                    data.setTooltip(Tooltip.create(extension.buttonTooltip(type(), i)));
                    addRenderableWidget(data);
                    right -= 64;
                }
                if (field.isPicker()) {
                    addRenderableWidget(Button.builder(list.ui("rules.choose", "Choose\u2026"), b -> choose(field_))
                            .bounds(right - 60, y, 60, 20).build());
                    right -= 64;
                }
                if (field.kind() == RuleType.Kind.TOGGLE) {
                    addRenderableWidget(Button.builder(toggleLabel(field, values[i]), b -> toggle(field_))
                            .bounds(boxX, y, right - boxX, 20).build());
                    continue;
                }
                EditBox box = new EditBox(font, boxX, y, Math.max(20, right - boxX), 20, RuleType.label(field, ctx()));
                box.setMaxLength(32_500);
                box.setValue(values[i]);
                box.moveCursorToStart(false);
                Component hint = hint(i);
                if (hint != null)
                    box.setTooltip(Tooltip.create(hint));
                box.setResponder(text -> {
                    values[field_] = text;
                    revalidate();
                });
                addRenderableWidget(box);
            }
            int each = (Math.min(width - 20, 320) - 4) / 2;
            int x = (width - 2 * each - 4) / 2;
            doneButton = addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> done())
                    .bounds(x, height - 28, each, 20).build());
            addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                    .bounds(x + each + 4, height - 28, each, 20).build());
            revalidate();
        }

        /** Range, fallback, attribute default and the source's help for the field's box. */
        private @Nullable Component hint(int i) {
            RuleType.Field field = type().fields().get(i);
            List<String> parts = new ArrayList<>();
            if (field.isNumber()) {
                double[] range = type().range(i, values, ctx());
                if (range[0] > -Double.MAX_VALUE || range[1] < Double.MAX_VALUE)
                    parts.add(RuleType.format(range[0]) + " \u2013 " + RuleType.format(range[1]));
            }
            if (field.kind() == RuleType.Kind.ATTRIBUTE_VALUE) {
                String attribute = type().attribute(values, ctx());
                Double value = attribute == null ? null
                        : ctx().suggestions().attributeDefault(type().entity(values, ctx()), attribute);
                if (value != null)
                    parts.add(list.ui("rules.attributeDefault", "Default").getString() + ": " + RuleType.format(value));
            }
            if (field.optional())
                parts.add(list.ui("rules.optional", "Optional").getString()
                        + (field.fallback() == null ? "" : ": " + field.fallback()));
            if (field.isPicker() && !values[i].isBlank()) {
                Component help = ctx().suggestions().help(field, type().id(i, values[i], ctx()));
                if (help != null)
                    parts.add(help.getString());
            }
            return parts.isEmpty() ? null : Component.literal(String.join("\n", parts));
        }

        /** A toggle's choices are its on and off values. */
        private Component toggleLabel(RuleType.Field field, String value) {
            if (value.isBlank())
                return list.ui("rules.unset", "Default").copy().append(Component.literal(
                        field.fallback() == null ? "" : " (" + field.fallback() + ")"));
            if (field.choices().get(0).equalsIgnoreCase(value))
                return CommonComponents.OPTION_ON;
            if (field.choices().get(1).equalsIgnoreCase(value))
                return CommonComponents.OPTION_OFF;
            return Component.literal(value);
        }

        /** Blank (optional fields only), then on, then off, and round again. */
        private void toggle(int i) {
            RuleType.Field field = type().fields().get(i);
            String on = field.choices().get(0);
            String value = values[i];
            if (value.isBlank())
                values[i] = on;
            else if (value.equalsIgnoreCase(on))
                values[i] = field.choices().get(1);
            else
                values[i] = field.optional() ? "" : on;
            changed();
        }

        /** Offers the field's any label (wildcard fields), selectors and options in a picker. */
        private void choose(int i) {
            RuleType.Field field = type().fields().get(i);
            RuleSuggestionSource source = ctx().suggestions();
            List<EntryPickerScreen.Candidate> candidates = new ArrayList<>();
            List<EntryPickerScreen.Category> categories = new ArrayList<>();
            categories.add(new EntryPickerScreen.Category(list.ui("picker.all", "All"), c -> true));
            if (field.wildcard()) {
                candidates.add(new EntryPickerScreen.Candidate("*", ItemStack.EMPTY, source.anyLabel(field), "selector",
                        Component.literal("*")));
                for (RuleSuggestionSource.Option option : source.selectors(field))
                    candidates.add(new EntryPickerScreen.Candidate(option.id(), ItemStack.EMPTY,
                            Component.literal(option.name()), "selector", Component.literal(option.id())));
                categories.add(new EntryPickerScreen.Category(list.ui("picker.selectors", "Groups"),
                        c -> c.entry().equals("selector")));
                categories.add(new EntryPickerScreen.Category(list.ui("picker.options", "Single entries"),
                        c -> c.entry().equals("option")));
            }
            for (RuleSuggestionSource.Option option : source.options(field, values.clone()))
                candidates.add(new EntryPickerScreen.Candidate(option.id(), ItemStack.EMPTY,
                        Component.literal(option.name()), "option", Component.literal(option.id())));
            EntryPickerScreen.Labels labels = new EntryPickerScreen.Labels(list.ui("picker.category", "Category"),
                    list.ui("picker.search", "Search"), list.ui("picker.toggleShown", "Show chosen"),
                    count -> Component.literal(list.ui("picker.add", "Add").getString() + " (" + count + ")"),
                    id -> list.ui("picker.present", "Already chosen"));
            show(new EntryPickerScreen(crumbs(title, RuleType.label(field, ctx())), this, candidates, categories,
                    Set.of(), true, labels, picked -> {
                // A single pick: exactly one id.
                FieldExtension extension = type().extension(i, ctx());
                String id = picked.getFirst();
                values[i] = extension != null ? extension.withId(values[i], id) : id;
                changed();
            }));
        }

        private void done() {
            revalidate();
            if (error != null)
                return;
            list.put(index, line());
            show(list);
        }

        @Override
        public void onClose() {
            show(list);
        }

        @Override
        public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            super.extractRenderState(graphics, mouseX, mouseY, partialTick);
            graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
            List<RuleType.Field> fields = type().fields();
            for (int i = 0; i < fields.size(); i++) {
                RuleType.Field field = fields.get(i);
                MutableComponent label = RuleType.label(field, ctx()).copy();
                if (field.optional())
                    label.append(Component.literal("?"));
                graphics.text(font, label, 10, EDIT_TOP + i * EDIT_ROW + 6, 0xFFE0E0E0);
            }
            String line = line();
            graphics.text(font, Component.literal(line), 10, height - 62, 0xFFA0A0A0);
            graphics.text(font, error != null ? RuleType.error(error).copy().withStyle(ChatFormatting.RED)
                    : type().format().describe(type().split(line), type(), ctx()), 10, height - 50,
                    error != null ? 0xFFFF5555 : 0xFFFFFFFF);
        }
    }
}
