// Replacement of the config-editor library: a searchable list of candidates to pick one or several from.
package com.brideren.thedragonlib.client.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Candidates filtered by a category and a search text. Candidates whose id is already present are
 * marked and can't be picked (and can be hidden). In single mode a click picks; otherwise clicks
 * select and the add button hands over the selection. The picked ids go to the callback after the
 * parent screen is shown again; Cancel hands nothing.
 */
public class EntryPickerScreen extends Screen {
    private static final int TOP = 32;
    private static final int LIST_TOP = 58;
    private static final int ROW = 24;
    private static final int FOOTER = 36;

    /**
     * @param id what is handed over when picked
     * @param entry a free tag of the candidate, for the categories' filters
     * @param detail a second line of text, or null
     */
    public record Candidate(String id, ItemStack icon, Component name, String entry, @Nullable Component detail) {
        public Candidate(String id, ItemStack icon, Component name, String entry) {
            this(id, icon, name, entry, null);
        }
    }

    public record Category(Component label, Predicate<Candidate> filter) {
    }

    /**
     * @param addSelected the add button's label for a number of selected candidates
     * @param present the mark of a candidate whose id is already present
     */
    public record Labels(Component category, Component search, Component toggleShown,
            IntFunction<Component> addSelected, Function<String, Component> present) {
    }

    private final Screen parent;
    private final List<Candidate> candidates;
    private final List<Category> categories;
    private final Set<String> present;
    private final boolean single;
    private final Labels labels;
    private final Consumer<List<String>> onPick;
    private final Set<String> selected = new LinkedHashSet<>();
    private @Nullable Component emptyText;
    private int category;
    private String search = "";
    private boolean showPresent = true;
    private int scroll;
    private @Nullable EditBox searchBox;
    private List<Candidate> shown = List.of();

    public EntryPickerScreen(Component title, Screen parent, List<Candidate> candidates, List<Category> categories,
            Set<String> present, boolean single, Labels labels, Consumer<List<String>> onPick) {
        super(title);
        this.parent = parent;
        this.candidates = List.copyOf(candidates);
        this.categories = List.copyOf(categories);
        this.present = Set.copyOf(present);
        this.single = single;
        this.labels = labels;
        this.onPick = onPick;
    }

    /** The text shown when no candidate passes the filters. */
    public EntryPickerScreen withEmptyText(Component emptyText) {
        this.emptyText = emptyText;
        return this;
    }

    private List<Candidate> filtered() {
        String query = search.trim().toLowerCase(Locale.ROOT);
        Predicate<Candidate> filter = categories.isEmpty() ? c -> true : categories.get(category).filter();
        List<Candidate> result = new ArrayList<>();
        for (Candidate candidate : candidates) {
            if (!filter.test(candidate) || !showPresent && present.contains(candidate.id()))
                continue;
            if (query.isEmpty() || matches(candidate, query))
                result.add(candidate);
        }
        return result;
    }

    private static boolean matches(Candidate candidate, String query) {
        return candidate.id().toLowerCase(Locale.ROOT).contains(query)
                || candidate.name().getString().toLowerCase(Locale.ROOT).contains(query)
                || candidate.detail() != null && candidate.detail().getString().toLowerCase(Locale.ROOT).contains(query);
    }

    private int visibleRows() {
        return Math.max(1, (height - LIST_TOP - FOOTER) / ROW);
    }

    private int rowWidth() {
        return Math.min(width - 20, 220);
    }

    @Override
    protected void init() {
        shown = filtered();
        scroll = Math.max(0, Math.min(scroll, shown.size() - visibleRows()));
        int x = 10;
        if (categories.size() > 1) {
            addRenderableWidget(Button.builder(labels.category().copy().append(Component.literal(": "))
                    .append(categories.get(category).label()), b -> {
                category = (category + 1) % categories.size();
                scroll = 0;
                rebuildWidgets();
            }).bounds(x, TOP, 120, 20).build());
            x += 124;
        }
        if (searchBox == null) {
            // Kept across rebuilds, and focused again after one, so typing goes on in the same box while the
            // list below changes.
            searchBox = new EditBox(font, x, TOP, Math.max(40, width - x - 114), 20, labels.search());
            searchBox.setTooltip(Tooltip.create(labels.search()));
            searchBox.setResponder(text -> {
                search = text;
                scroll = 0;
                rebuildWidgets();
                setFocused(searchBox);
            });
        }
        addRenderableWidget(searchBox);
        Button toggle = Button.builder(labels.toggleShown(), b -> {
            showPresent = !showPresent;
            scroll = 0;
            rebuildWidgets();
        }).bounds(width - 110, TOP, 100, 20).build();
        toggle.active = candidates.stream().anyMatch(c -> present.contains(c.id()));
        addRenderableWidget(toggle);

        for (int r = scroll; r < Math.min(shown.size(), scroll + visibleRows()); r++) {
            Candidate candidate = shown.get(r);
            Component message = selected.contains(candidate.id())
                    ? Component.literal("\u2714 ").append(candidate.name()) : candidate.name();
            Button button = Button.builder(message, b -> press(candidate))
                    .bounds(10, LIST_TOP + (r - scroll) * ROW, rowWidth(), 20).build();
            if (present.contains(candidate.id())) {
                button.active = false;
                button.setTooltip(Tooltip.create(labels.present().apply(candidate.id())));
            } else if (candidate.detail() != null) {
                button.setTooltip(Tooltip.create(candidate.detail()));
            }
            addRenderableWidget(button);
        }

        int each = (Math.min(width - 20, 320) - 4) / 2;
        int bx = (width - 2 * each - 4) / 2;
        if (!single) {
            Button add = Button.builder(labels.addSelected().apply(selected.size()), b -> finish(List.copyOf(selected)))
                    .bounds(bx, height - 28, each, 20).build();
            add.active = !selected.isEmpty();
            addRenderableWidget(add);
        }
        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(single ? (width - each) / 2 : bx + each + 4, height - 28, each, 20).build());
    }

    /** A candidate's button; those already present are inactive. */
    private void press(Candidate candidate) {
        if (single) {
            finish(List.of(candidate.id()));
            return;
        }
        if (!selected.remove(candidate.id()))
            selected.add(candidate.id());
        rebuildWidgets();
    }

    private void finish(List<String> ids) {
        onClose();
        onPick.accept(ids);
    }

    @Override
    public void onClose() {
        Minecraft.getInstance().gui.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll -= (int) Math.signum(scrollY);
        rebuildWidgets();
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, 0xFFFFFFFF);
        if (shown.isEmpty() && emptyText != null)
            graphics.centeredText(font, emptyText, width / 2, LIST_TOP + 6, 0xFFA0A0A0);
        int textX = 10 + rowWidth() + 6;
        for (int r = scroll; r < Math.min(shown.size(), scroll + visibleRows()); r++) {
            Candidate candidate = shown.get(r);
            int y = LIST_TOP + (r - scroll) * ROW + 6;
            if (present.contains(candidate.id()))
                graphics.text(font, labels.present().apply(candidate.id()), textX, y, 0xFFFFAA00);
            else if (candidate.detail() != null)
                graphics.text(font, candidate.detail(), textX, y, 0xFFA0A0A0);
        }
        if (shown.size() > visibleRows())
            graphics.text(font, Component.literal((scroll + 1) + "\u2013"
                    + Math.min(shown.size(), scroll + visibleRows()) + " / " + shown.size()), 10, height - 46, 0xFFA0A0A0);
    }
}
