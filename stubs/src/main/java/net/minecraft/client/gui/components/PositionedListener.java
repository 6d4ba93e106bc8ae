// Stand-in for what Minecraft's widgets and list entries share: a box (the mouse is over it inside) and a focus flag.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.components.events.GuiEventListener;

abstract class PositionedListener implements GuiEventListener {
    protected int width;
    protected int height;
    private int x;
    private int y;
    private boolean focused;

    PositionedListener(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the box is tested here, whereas vanilla widgets must also be active and visible to
     * count the mouse as over them.
     */
    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isFocused() {
        return focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
