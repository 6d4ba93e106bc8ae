// Stand-in for Minecraft's AbstractSelectionList: a scrolling column of fixed-height entries with a focused entry; clicks and keys go to the entry under the mouse or in focus.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.CommonComponents;

import org.jspecify.annotations.Nullable;

/**
 * Lays entries out in one centred column 220 px wide, each defaultEntryHeight tall, with row top y
 * + 4 − scrollAmount + index × height. Positions are recomputed before each hit test and render
 * rather than stored. Scroll is clamped to 0..max(0, count × height + 4 − (height − 4)): ten 20 px
 * rows in a 100 px list give 108, and a wheel notch of 1 moves 10 px. A click focuses the entry
 * under the mouse only if that entry accepts it, rows wholly outside the list are not drawn, and
 * narration adds nothing.
 */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget
        implements ContainerEventHandler {
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private @Nullable E focused;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, CommonComponents.EMPTY);
        this.defaultEntryHeight = itemHeight;
    }

    @Override
    public List<E> children() {
        return Collections.unmodifiableList(children);
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        setFocused(null);
        children.clear();
    }

    @Override
    public @Nullable E getFocused() {
        return focused;
    }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        int index = children.indexOf(listener);
        E entry = index >= 0 ? children.get(index) : null;
        focused = AbstractContainerEventHandler.moveFocus(focused, entry);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        ContainerEventHandler.super.setFocused(focused);
    }

    public double scrollAmount() {
        return scrollAmount;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.clamp(amount, 0, maxScrollAmount());
    }

    public int maxScrollAmount() {
        return Math.max(0, children.size() * defaultEntryHeight + 4 - (height - 4));
    }

    protected int scrollbarWidth() {
        return 6;
    }

    protected int scrollBarX() {
        return getRowRight() + 6;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    protected int getRowTop(int index) {
        return getY() + 4 - (int) scrollAmount + index * defaultEntryHeight;
    }

    private void positionEntries() {
        for (int i = 0; i < children.size(); i++) {
            E entry = children.get(i);
            entry.setX(getRowLeft());
            entry.setY(getRowTop(i));
            entry.setWidth(getRowWidth());
            entry.setHeight(defaultEntryHeight);
        }
    }

    protected @Nullable E getEntryAtPosition(double mouseX, double mouseY) {
        if (mouseY < getY() || mouseY >= getBottom()) {
            return null;
        }
        positionEntries();
        for (E entry : children) {
            if (entry.isMouseOver(mouseX, mouseY)) {
                return entry;
            }
        }
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isMouseOver(event.x(), event.y())) {
            return false;
        }
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry != null && entry.mouseClicked(event, doubleClick)) {
            setFocused(entry);
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!visible) {
            return false;
        }
        setScrollAmount(scrollAmount - scrollY * defaultEntryHeight / 2.0);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        positionEntries();
        boolean inside = mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom();
        for (E entry : List.copyOf(children)) {
            if (entry.getY() + entry.getHeight() <= getY() || entry.getY() >= getBottom()) {
                continue;
            }
            entry.extractContent(graphics, mouseX, mouseY, inside && entry.isMouseOver(mouseX, mouseY), partialTick);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
    }

    public abstract static class Entry<E extends Entry<E>> extends PositionedListener {
        public static final int CONTENT_PADDING = 2;

        public Entry() {
            super(0, 0, 0, 0);
        }

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                float partialTick);

        public int getContentX() {
            return getX() + CONTENT_PADDING;
        }

        public int getContentY() {
            return getY() + CONTENT_PADDING;
        }

        public int getContentWidth() {
            return width - 2 * CONTENT_PADDING;
        }

        public int getContentHeight() {
            return height - 2 * CONTENT_PADDING;
        }

        public int getContentRight() {
            return getContentX() + getContentWidth();
        }
    }
}
