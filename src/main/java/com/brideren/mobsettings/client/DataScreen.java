package com.brideren.mobsettings.client;

import com.brideren.mobsettings.SpawnLines;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** Shared layout for the whole-config screens: the setting rows on the left,
 *  the matches for the focused picker field on the right, plus shared clipboard
 *  and undo handling. Action buttons pin at the bottom; a status line and a
 *  one-line serialized preview sit above them, and hovering a truncated preview
 *  shows it whole. */
abstract class DataScreen extends Screen {
    private static final int LABEL_WIDTH = 76;
    private static final int ROW_HEIGHT = 24;
    private static final int GAP = 2;
    private static final int TOP = 36;
    private static final int FOOTER = 80;
    private static final int MAX_LENGTH = 32_500;
    private static final int HISTORY_LIMIT = 100;

    /** The breadcrumb separator. */
    private static final String SEPARATOR = " \u203A ";

    protected final Screen parent;
    private final Map<EditBox, Supplier<List<Suggestions.Option>>> pickers = new IdentityHashMap<>();
    private @Nullable EditBox activePicker;
    private @Nullable Rows rows;
    private @Nullable PickerList picker;
    private @Nullable Button doneButton;
    private @Nullable Button applyButton;
    private @Nullable Button copyButton;
    private @Nullable String error;
    private @Nullable Component notice;
    // The state at open or at the last apply; Apply stays disabled until the
    // page differs from it.
    private @Nullable String saved;
    private boolean opened;
    private final List<String> history = new ArrayList<>();
    /**
     * -1 means nothing has been recorded yet.
     */
    private int historyIndex = -1;
    /** The clickable breadcrumb segments of the last frame, plus their target
     *  screen (null = the current page, a plain label). Clicking a segment above
     *  the current page jumps back there, confirming losing edits on any page
     *  between. */
    private final List<Crumb> crumbAreas = new ArrayList<>();

    DataScreen(Screen parent, Component title) {
        super(title);
        this.parent = parent;
    }

    protected abstract void buildRows();

    protected abstract String text();

    protected abstract @Nullable String problem();

    protected abstract @Nullable String paste(String clipboard);

    protected abstract void load(String snapshot);

    /** Clear All: discards every row; confirmed with a dialog first. */
    protected abstract void clear();

    /** Commit every row to the working copy. */
    protected abstract void finish();

    @Override
    protected void init() {
        // buildRows() registers fresh EditBox instances on every init, so the old boxes and the
        // old owner of the matches panel must not survive.
        pickers.clear();
        activePicker = null;
        // The same two-thirds split places the matches header in extractRenderState; both must
        // change together.
        int listWidth = this.width * 2 / 3;
        rows = this.addRenderableWidget(new Rows(this.minecraft, listWidth, this.height - TOP - FOOTER, TOP));
        buildRows();
        int pickerX = listWidth + 6;
        // The panel starts 12 px below TOP so the header line drawn at TOP stays above it.
        picker = this.addRenderableWidget(new PickerList(this.minecraft, this.width - pickerX - 6,
                this.height - TOP - 12 - FOOTER, TOP + 12));
        picker.setX(pickerX);

        // The footer holds the preview at height - 78, the status line at height - 66 and two
        // button rows at height - 52 and height - 28.
        int y = this.height - 52;
        copyButton = this.addRenderableWidget(Button
                .builder(Component.translatable("mobsettings.ui.data.copyAll"), b -> copyAll())
                .tooltip(Tooltip.create(Component.translatable("mobsettings.ui.data.help.copyAll")))
                .bounds(this.width / 2 - 154, y, 100, 20).build());
        this.addRenderableWidget(Button
                .builder(Component.translatable("mobsettings.ui.data.pasteAll"), b -> applyPaste())
                .tooltip(Tooltip.create(Component.translatable("mobsettings.ui.data.help.pasteAll")))
                .bounds(this.width / 2 - 50, y, 100, 20).build());
        this.addRenderableWidget(Button
                .builder(Component.translatable("mobsettings.ui.data.clearAll"), b -> confirmClear())
                .bounds(this.width / 2 + 54, y, 100, 20).build());

        doneButton = this.addRenderableWidget(
                Button.builder(Component.translatable("gui.done"), b -> done())
                        .tooltip(Tooltip.create(Component.translatable("mobsettings.ui.data.help.done")))
                        .bounds(this.width / 2 - 154, this.height - 28, 100, 20)
                        .build());
        applyButton = this.addRenderableWidget(
                Button.builder(Component.translatable("mobsettings.ui.data.apply"), b -> apply())
                        .tooltip(Tooltip.create(Component.translatable("mobsettings.ui.data.help.apply")))
                        .bounds(this.width / 2 - 50, this.height - 28, 100, 20)
                        .build());
        this.addRenderableWidget(
                Button.builder(Component.translatable("gui.cancel"), b -> onClose())
                        .bounds(this.width / 2 + 54, this.height - 28, 100, 20)
                        .build());
        // init() runs again on every rebuild, resize and return from a dialog. The saved state and
        // the history are set only once, so those rebuilds keep the dirty flag and the undo steps.
        if (!opened) {
            // The first build is the opened state: it is not dirty and starts
            // the undo history.
            opened = true;
            saved = current();
            record();
        }
        revalidate();
    }

    /** The comparable state of this page, or null while it has a problem. */
    private @Nullable String current() {
        return problem() == null ? this.text() : null;
    }

    /** Has anything been edited since the page was opened or last applied. A
     *  page with a problem cannot be compared, so it counts as dirty. */
    protected boolean dirty() {
        // If the page opened with a problem, saved is null and the page stays dirty until an apply
        // stores a valid state.
        String now = current();
        return now == null || !now.equals(saved);
    }

    private void copyAll() {
        if (this.problem() != null) {
            return;
        }
        this.minecraft.keyboardHandler.setClipboard(this.text());
        notice = Component.translatable("mobsettings.ui.data.copied");
    }

    private void applyPaste() {
        String problem = this.paste(this.minecraft.keyboardHandler.getClipboard());
        if (problem != null) {
            notice = Component.literal(problem).withStyle(ChatFormatting.RED);
            return;
        }
        // The rebuild revalidates, so a successful paste becomes an undo step.
        this.rebuild();
        notice = Component.translatable("mobsettings.ui.data.pasted");
    }

    private void confirmClear() {
        this.minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            // The clear runs before this screen is set again, so the rebuilt rows show the cleared
            // working copy.
            if (yes) {
                this.clear();
            }
            this.minecraft.gui.setScreen(this);
            if (yes) {
                notice = Component.translatable("mobsettings.ui.data.cleared");
            }
        }, Component.translatable("mobsettings.ui.data.confirmClear"),
                Component.translatable("mobsettings.ui.data.confirmClear.message")));
    }

    private void apply() {
        if (this.problem() != null) {
            return;
        }
        this.finish();
        saved = this.text();
        notice = Component.translatable("mobsettings.ui.data.applied");
        revalidate();
    }

    private void done() {
        if (this.problem() != null) {
            return;
        }
        this.finish();
        saved = this.text();
        this.minecraft.gui.setScreen(parent);
    }

    /** Leaves this page for `target`. Walks the `parent` chain from this page
     *  down to `target`, confirming the discard once if any DataScreen on the
     *  way still has edits, and not at all otherwise. */
    private void leave(Screen target) {
        boolean losesChanges = false;
        Screen screen = this;
        // The walk stops at the target or at the first screen that is not a DataScreen. Every page
        // it passes counts, so one dialog covers edits on several pages.
        while (screen instanceof DataScreen data && screen != target) {
            losesChanges |= data.dirty();
            screen = data.parent;
        }
        if (!losesChanges) {
            this.minecraft.gui.setScreen(target);
            return;
        }
        this.minecraft.gui.setScreen(new ConfirmScreen(yes -> {
            // Cancelling returns to this page. Its init() runs again but keeps its edits and
            // history.
            this.minecraft.gui.setScreen(yes ? target : this);
        }, Component.translatable("mobsettings.ui.data.confirmDiscard"),
                Component.translatable("mobsettings.ui.data.confirmDiscard.message"),
                Component.translatable("mobsettings.ui.data.discard"),
                CommonComponents.GUI_CANCEL));
    }

    /** Rebuilds the rows in place after the working copy changed wholesale,
     *  keeping the scroll position. */
    protected void rebuild() {
        // The scroll amount is read before rebuildWidgets() replaces the rows list, which would
        // otherwise start at the top.
        double scroll = rows == null ? 0 : rows.scrollAmount();
        this.rebuildWidgets();
        if (rows != null) {
            rows.setScrollAmount(scroll);
        }
    }

    /** Re-derives the error banner and the enabled state of Done/Copy/Apply from
     *  the current field contents, and records the new state into the undo
     *  history. */
    protected void revalidate() {
        error = problem();
        if (doneButton != null) {
            doneButton.active = error == null;
        }
        if (copyButton != null) {
            copyButton.active = error == null;
        }
        if (applyButton != null) {
            applyButton.active = error == null && dirty();
        }
        // Before the first build is finished nothing is recorded, so the opened state is always
        // the first history entry.
        if (opened) {
            this.record();
        }
    }

    /** Sets the status message shown under the preview. */
    protected void setNotice(Component notice) {
        this.notice = notice;
    }

    /** Records the current state unless it is the state already recorded. */
    private void record() {
        String now = this.current();
        // A state with a problem is never recorded, and an unchanged state is not recorded twice.
        if (now == null || (historyIndex >= 0 && history.get(historyIndex).equals(now))) {
            return;
        }
        // Typing after an undo branches the history: the redo future is lost.
        while (history.size() > historyIndex + 1) {
            history.removeLast();
        }
        history.add(now);
        // Only the oldest entry is dropped. With 100 entries, adding one gives 101, then 100
        // again, and the index points at the newest.
        if (history.size() > HISTORY_LIMIT) {
            history.removeFirst();
        }
        historyIndex = history.size() - 1;
    }

    /** Undoes one recorded state. If the current state differs from the
     *  recorded one, the first undo returns to the recorded state; otherwise it
     *  steps one further back. */
    private void undo() {
        String now = this.current();
        // With history [A, B], index 1 and the page showing B, undo goes to A. If the page has a
        // problem, it goes back to B, the last recorded valid state.
        int target = now != null && historyIndex >= 0 && history.get(historyIndex).equals(now)
                ? historyIndex - 1 : historyIndex;
        if (target < 0) {
            return;
        }
        historyIndex = target;
        restore(Component.translatable("mobsettings.ui.data.undone"));
    }

    /** Steps one recorded state forward, available only while no edit branched
     *  the history since the undo. */
    private void redo() {
        if (historyIndex + 1 >= history.size()) {
            return;
        }
        historyIndex++;
        restore(Component.translatable("mobsettings.ui.data.redone"));
    }

    /** Reloads the history entry at {@link #historyIndex} into the working copy. */
    private void restore(Component message) {
        // The rebuild records the state again, but record() sees it already at historyIndex and
        // keeps the redo entries, as long as text() after load() gives back the same snapshot
        // string.
        this.load(history.get(historyIndex));
        this.rebuild();
        notice = message;
    }

    /** @param widgets the row's widgets; those with {@code width == 0} share the
     *  remaining row space. */
    protected void row(Component label, @Nullable Component help, AbstractWidget... widgets) {
        if (rows != null) {
            rows.addRow(label, help, List.of(widgets));
        }
    }

    protected EditBox box(Component label, @Nullable Component help, String value, int boxWidth,
            Consumer<String> onChange) {
        EditBox box = new EditBox(this.font, 0, 0, boxWidth, 20, label);
        // Without this, EditBox cuts values at its default maximum of 32 characters.
        box.setMaxLength(MAX_LENGTH);
        // The value is set before the responder is attached, so the initial fill does not trigger
        // onChange, revalidation or recording.
        box.setValue(value);
        // Shows the start of a long value rather than its end.
        box.moveCursorToStart(false);
        if (help != null) {
            box.setTooltip(Tooltip.create(help));
        }
        box.setResponder(text -> {
            onChange.accept(text);
            // Any edit clears the last status message.
            notice = null;
            if (box == activePicker) {
                refreshPicker();
            }
            revalidate();
        });
        return box;
    }

    /** Attaches a dropdown option source: while this field has focus, the matching
     *  entries are listed in the right-hand panel. */
    protected EditBox picker(EditBox box, Supplier<List<Suggestions.Option>> options) {
        pickers.put(box, options);
        return box;
    }

    protected Button button(Component label, @Nullable Component help, int buttonWidth, Runnable onPress) {
        Button button = Button.builder(label, b -> onPress.run()).size(buttonWidth, 20).build();
        if (help != null) {
            button.setTooltip(Tooltip.create(help));
        }
        return button;
    }

    /** An item-icon well for a row: renders the item whose id the supplier
     *  currently names, so a changed id swaps the icon on the next frame. An
     *  unknown id renders an empty well. */
    protected AbstractWidget itemIcon(Supplier<String> id) {
        return new ItemIcon(id);
    }

    /** A muted row-description line. */
    protected static Component hint(String key) {
        return Component.translatable(key).withStyle(ChatFormatting.DARK_GRAY);
    }

    private void refreshPicker() {
        if (picker == null) {
            return;
        }
        if (activePicker == null) {
            picker.show(List.of());
            return;
        }
        // Only the id part of the field is matched. Locale.ROOT keeps lowercasing independent of
        // the system locale.
        String query = SpawnLines.fieldId(activePicker.getValue()).toLowerCase(Locale.ROOT);
        List<Suggestions.Option> matches = new ArrayList<>();
        for (Suggestions.Option option : pickers.get(activePicker).get()) {
            if (option.matches(query)) {
                matches.add(option);
            }
        }
        picker.show(matches);
    }

    private void pick(Suggestions.Option option) {
        if (activePicker != null) {
            // Replaces only the id and keeps whatever SpawnLines.fieldData returns from the old
            // value. setValue fires the responder, which refreshes the matches and revalidates.
            activePicker.setValue(option.id() + SpawnLines.fieldData(activePicker.getValue()));
        }
    }

    @Override
    public void tick() {
        // Focus follows the fields: the most recently focused dropdown field owns
        // the panel, and stays owner while other widgets (buttons) take focus.
        for (EditBox box : pickers.keySet()) {
            // Ownership is polled every tick. A box losing focus does not clear activePicker.
            if (box.isFocused() && box != activePicker) {
                activePicker = box;
                refreshPicker();
            }
        }
    }

    /** Ctrl shortcuts for copy all, apply, paste all, undo, redo and done. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        // Ctrl+Alt combinations are left to the focused widget.
        if (event.hasControlDown() && !event.hasAltDown()) {
            boolean shift = event.hasShiftDown();
            switch (event.key()) {
                case 67:
                    // Without Shift this falls through to super, so the focused widget still gets
                    // the plain Ctrl key.
                    if (shift) {
                        copyAll();
                        return true;
                    }
                    break;
                case 83:
                    apply();
                    return true;
                case 86:
                    if (shift) {
                        applyPaste();
                        return true;
                    }
                    break;
                case 89:
                    redo();
                    return true;
                case 90:
                    if (shift) {
                        redo();
                    } else {
                        undo();
                    }
                    return true;
                // Both keys trigger done.
                case 257:
                case 335:
                    done();
                    return true;
                default:
                    break;
            }
        }
        // Other keys go to the default handling, which includes closing through onClose and so
        // through leave().
        return super.keyPressed(event);
    }

    /** A clickable breadcrumb segment: the screen it leads back to (null = the
     *  current page), with its x-span in the header. */
    private record Crumb(@Nullable Screen target, int start, int end) {
    }

    /** One breadcrumb position: its label and the screen it leads back to (null
     *  for the current page, which is drawn but not clickable). */
    protected record Step(Component label, @Nullable Screen target) {
    }

    /** The breadcrumb trail, assembled from the backward-navigation chain: a
     *  {@link DataScreen} parent contributes its own trail, its last step turned
     *  into a link back to it. Any other parent with a non-empty title renders
     *  as one link. The current page ends the trail. */
    protected List<Step> breadcrumbs() {
        List<Step> crumbs;
        if (parent instanceof DataScreen data) {
            crumbs = new ArrayList<>(data.breadcrumbs());
            // A parent's trail always ends with its own current step, added last in breadcrumbs(),
            // so this never removes from an empty list.
            Step current = crumbs.removeLast();
            crumbs.add(new Step(current.label(), parent));
        } else {
            crumbs = new ArrayList<>();
            // A parent with a blank title adds no step.
            if (parent != null && !parent.getTitle().getString().isEmpty()) {
                crumbs.add(new Step(parent.getTitle(), parent));
            }
        }
        crumbs.add(new Step(title, null));
        return crumbs;
    }

    /** The centered breadcrumb trail: link segments underline and brighten on
     *  hover and record their span for clicking; when too wide, the oldest
     *  segments are dropped behind a single leading ellipsis. */
    private void renderBreadcrumbs(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Clicks use the spans of the last rendered frame.
        crumbAreas.clear();
        List<Step> crumbs = breadcrumbs();
        String star = this.dirty() ? " *" : "";
        int total = font.width(star);
        for (int i = 0; i < crumbs.size(); i++) {
            total += font.width(crumbs.get(i).label()) + (i > 0 ? font.width(SEPARATOR) : 0);
        }
        int first = 0;
        // Oldest segments are dropped first; the current page is never dropped. Each dropped
        // segment removes its label and the separator after it from the total.
        while (total > width - 20 && first < crumbs.size() - 1) {
            total -= font.width(crumbs.get(first).label()) + font.width(SEPARATOR);
            first++;
        }
        int x = (width - total) / 2;
        if (first > 0) {
            // The leading ellipsis is not in the measured total: shift left by
            // half its width to keep the trail centered.
            x -= font.width("\u2026" + SEPARATOR) / 2;
        }
        if (first > 0) {
            x = text(graphics, "\u2026" + SEPARATOR, x, 10, 0xFF808080);
        }
        for (int i = first; i < crumbs.size(); i++) {
            if (i > first) {
                x = text(graphics, SEPARATOR, x, 10, 0xFF808080);
            }
            Component label = crumbs.get(i).label();
            Screen target = crumbs.get(i).target();
            int end = x + font.width(label);
            // This vertical band must stay in line with the one checked in mouseClicked.
            boolean hovered = target != null && mouseX >= x && mouseX < end && mouseY >= 6 && mouseY < 18;
            int color = target == null ? 0xFFFFFFFF : hovered ? 0xFFFFFF55 : 0xFFA0A0A0;
            graphics.text(font, label, x, 10, color);
            if (hovered) {
                graphics.fill(x, 19, end, 20, color);
            }
            // The current page is recorded too, but mouseClicked ignores segments with a null
            // target.
            crumbAreas.add(new Crumb(target, x, end));
            x = end;
        }
        if (!star.isEmpty()) {
            graphics.text(font, star, x, 10, 0xFFFFAA00);
        }
    }

    private int text(GuiGraphicsExtractor graphics, String text, int x, int y, int color) {
        graphics.text(font, text, x, y, color);
        return x + font.width(text);
    }

    /** Clicking a breadcrumb above the current page leaves the whole wrapper
     *  chain down to it, confirming once if any wrapper still holds edits. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Only the left button in the breadcrumb band is checked; other clicks go on to the
        // widgets.
        if (event.button() == 0 && mouseY >= 6 && mouseY < 18) {
            for (Crumb crumb : crumbAreas) {
                if (mouseX >= crumb.start && mouseX < crumb.end && crumb.target != null) {
                    leave(crumb.target);
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** Back leaves like a breadcrumb does, through the same discard check. */
    @Override
    public void onClose() {
        leave(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        renderBreadcrumbs(graphics, mouseX, mouseY);
        graphics.text(this.font,
                Component.translatable(activePicker != null
                        ? "mobsettings.ui.data.matches" : "mobsettings.ui.pickHint"),
                this.width * 2 / 3 + 6, TOP, 0xFFA0A0A0);

        int previewY = this.height - FOOTER + GAP;
        String preview = error == null ? this.text() : null;
        // An empty result or an empty object is shown as a translated placeholder instead of a
        // blank line.
        String shown = preview == null ? ""
                : preview.isEmpty() || preview.equals("{}")
                        ? Component.translatable("mobsettings.ui.data.previewEmpty").getString() : preview;
        if (preview != null) {
            String label = Component.translatable("mobsettings.ui.data.preview").getString() + " ";
            int x = text(graphics, label, 10, previewY, 0xFFA0A0A0);
            // If the full string does not fit, it is cut again, leaving room for the trailing
            // ellipsis.
            String cut = this.font.plainSubstrByWidth(shown, this.width - 10 - x);
            graphics.text(this.font, cut.length() < shown.length()
                    ? this.font.plainSubstrByWidth(shown, this.width - 10 - x - this.font.width("\u2026")) + "\u2026"
                    : cut, x, previewY, 0xFFE0E0E0);
            // Hovering a truncated preview shows the whole string.
            if (mouseY >= previewY - 1 && mouseY < previewY + 9
                    && mouseX >= 10 && mouseX < this.width - 10
                    && cut.length() < shown.length()) {
                // The tooltip wraps at most 320 px wide, or narrower on small screens.
                graphics.setTooltipForNextFrame(
                        this.font.split(Component.literal(shown), Math.min(this.width - 20, 320)), mouseX, mouseY);
            }
        }

        // The error banner replaces the confirmation line below the preview.
        Component message = error != null ? Component.literal(error).withStyle(ChatFormatting.RED) : notice;
        if (message != null) {
            // A notice with no colour renders green; an error, or a notice with any colour such as
            // a failed paste, renders red.
            graphics.text(this.font, this.font.plainSubstrByWidth(message.getString(), this.width - 20),
                    10, previewY + 12, error == null && message.getStyle().getColor() == null ? 0xFF55FF55 : 0xFFFF5555);
        }
    }

    /** A 20x20 item well: a translucent tile with the live item drawn on it.
     *  Inactive, so it takes no input. */
    private final class ItemIcon extends AbstractWidget {
        private final Supplier<String> id;
        private String cachedId = "";
        private ItemStack cached = ItemStack.EMPTY;

        ItemIcon(Supplier<String> id) {
            super(0, 0, 20, 20, CommonComponents.EMPTY);
            this.id = id;
            // Inactive, so clicks and focus pass over the icon.
            this.active = false;
        }

        private ItemStack stack() {
            // A null from the supplier is treated like a blank id.
            String now = SpawnLines.fieldId(Objects.requireNonNullElse(id.get(), "")).trim();
            // The stack is rebuilt only when the id text changes, not on every frame.
            if (!now.equals(cachedId)) {
                cachedId = now;
                var key = Identifier.tryParse(now);
                cached = ItemStack.EMPTY;
                // Ids that fail to parse or that are not registered leave the well empty.
                if (key != null && BuiltInRegistries.ITEM.containsKey(key)) {
                    try {
                        cached = new ItemStack(BuiltInRegistries.ITEM.getValue(key));
                    } catch (RuntimeException ignored) {
                        // An item that fails to build leaves the well empty.
                    }
                }
            }
            return cached;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                float partialTick) {
            graphics.fill(this.getX(), this.getY(), this.getX() + 20, this.getY() + 20, 0x40000000);
            ItemStack stack = stack();
            if (!stack.isEmpty()) {
                graphics.item(stack, this.getX() + 2, this.getY() + 2);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        }
    }

    /** The rows panel: a label column followed by the row's widgets. A row's
     *  help shows on hover over its label. */
    private final class Rows extends ContainerObjectSelectionList<Rows.Row> {
        Rows(Minecraft minecraft, int width, int height, int y) {
            super(minecraft, width, height, y, ROW_HEIGHT);
        }

        void addRow(Component label, @Nullable Component help, List<AbstractWidget> widgets) {
            this.addEntry(new Row(label, help, widgets));
        }

        @Override
        protected int scrollBarX() {
            return this.getRight() - this.scrollbarWidth();
        }

        @Override
        public int getRowWidth() {
            return this.width - this.scrollbarWidth() * 2 - 4;
        }

        final class Row extends ContainerObjectSelectionList.Entry<Row> {
            private final Component label;
            private final @Nullable Component help;
            private final List<AbstractWidget> widgets;
            private final List<AbstractWidget> flexible = new ArrayList<>();
            private final int fixedWidth;

            Row(Component label, @Nullable Component help, List<AbstractWidget> widgets) {
                this.label = label;
                this.help = help;
                this.widgets = widgets;
                int fixed = 0;
                for (AbstractWidget widget : widgets) {
                    // Flexible widgets still have width 0 here, so fixedWidth sums only the fixed
                    // ones. Rendering later resizes the flexible widgets, so this must not be
                    // recomputed from live widths.
                    if (widget.getWidth() == 0) {
                        flexible.add(widget);
                    }
                    fixed += widget.getWidth();
                }
                this.fixedWidth = fixed;
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                    float partialTick) {
                int y = this.getContentY() + (this.getContentHeight() - 20) / 2;
                int x = this.getContentX() + LABEL_WIDTH;
                // For example, 300 px of content with a 20 px icon, a 60 px button and one
                // flexible box gives 300 - 76 - 80 - 2 * 2 = 140 px for the box.
                int room = this.getContentRight() - x - fixedWidth - GAP * (widgets.size() - 1);
                // A row without widgets is a heading: its label uses the full width and is drawn
                // yellow.
                graphics.text(DataScreen.this.font, DataScreen.this.font.plainSubstrByWidth(label.getString(),
                        widgets.isEmpty() ? this.getContentWidth() : LABEL_WIDTH - 2),
                        this.getContentX(), y + 6, widgets.isEmpty() ? 0xFFFFFF55 : 0xFFE0E0E0);
                for (AbstractWidget widget : widgets) {
                    if (flexible.contains(widget)) {
                        // Never narrower than 10 px, even when the fixed widgets already fill the
                        // row.
                        widget.setWidth(Math.max(10, room / flexible.size()));
                    }
                    widget.setPosition(x, y);
                    widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
                    x += widget.getWidth() + GAP;
                }
                if (help != null && mouseX >= this.getContentX() && mouseX < this.getContentX() + LABEL_WIDTH
                        && mouseY >= y && mouseY < y + 20) {
                    graphics.setTooltipForNextFrame(DataScreen.this.font.split(help, 200), mouseX, mouseY);
                }
            }

            @Override
            public List<? extends GuiEventListener> children() {
                // Returning the widgets routes mouse and keyboard input to them.
                return widgets;
            }

            @Override
            public List<? extends NarratableEntry> narratables() {
                return widgets;
            }
        }
    }

    /** The matches panel: clicking an entry puts its id into the active picker
     *  field. */
    private final class PickerList extends ObjectSelectionList<PickerList.Row> {
        PickerList(Minecraft minecraft, int width, int height, int y) {
            super(minecraft, width, height, y, 12);
        }

        void show(List<Suggestions.Option> options) {
            this.clearEntries();
            options.forEach(option -> this.addEntry(new Row(option)));
            // Each new match list starts scrolled to the top.
            this.setScrollAmount(0);
        }

        @Override
        protected int scrollBarX() {
            return this.getRight() - this.scrollbarWidth();
        }

        @Override
        public int getRowWidth() {
            return this.width - this.scrollbarWidth() * 2 - 4;
        }

        final class Row extends ObjectSelectionList.Entry<Row> {
            private final Suggestions.Option option;

            Row(Suggestions.Option option) {
                this.option = option;
            }

            @Override
            public Component getNarration() {
                return Component.literal(option.name());
            }

            @Override
            public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                    float partialTick) {
                String name = DataScreen.this.font.plainSubstrByWidth(option.name(), this.getContentWidth());
                graphics.text(DataScreen.this.font, name, this.getContentX(), this.getContentY() + 1,
                        hovered ? 0xFFFFFF55 : 0xFFFFFFFF);
            }

            @Override
            public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                // Picking consumes the click.
                DataScreen.this.pick(option);
                return true;
            }
        }
    }
}
