// Stand-in for what NeoForge's configuration screens share: the title drawn on top, and closing goes back to the parent.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

abstract class ConfigurationBaseScreen extends Screen {
    protected final Screen parent;

    ConfigurationBaseScreen(Component title, Screen parent) {
        super(title);
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        extractLabels(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** What is drawn between the title and the widgets: nothing here. */
    void extractLabels(GuiGraphicsExtractor graphics) {
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }
}
