// Stand-in for Minecraft's AbstractWidget: a positioned, sized widget with a message, tooltip, active/visible flags and focus; a left click inside it calls onClick.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Holds position, size, message and tooltip. isMouseOver and mouseClicked both need the widget
 * visible and active, and only button 0 reaches onClick, which does nothing here. A hidden widget
 * renders nothing, and narration is left to subclasses.
 */
public abstract class AbstractWidget extends PositionedListener implements Renderable, NarratableEntry {
    private Component message;
    public boolean active = true;
    public boolean visible = true;
    private @Nullable Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.message = message;
    }

    protected static Font font() {
        return Minecraft.getInstance().font;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
            float partialTick);

    protected abstract void updateWidgetNarration(NarrationElementOutput narrationElementOutput);

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (isActive() && event.button() == 0 && isMouseOver(event.x(), event.y())) {
            onClick(event, doubleClick);
            return true;
        }
        return false;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return isActive() && super.isMouseOver(mouseX, mouseY);
    }

    public boolean isActive() {
        return visible && active;
    }

    public void setPosition(int x, int y) {
        setX(x);
        setY(y);
    }

    public int getRight() {
        return getX() + width;
    }

    public int getBottom() {
        return getY() + height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public @Nullable Tooltip getTooltip() {
        return tooltip;
    }
}
