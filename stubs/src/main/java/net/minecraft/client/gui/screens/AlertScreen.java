// Stand-in for Minecraft's AlertScreen: a title, a message and one button that runs the callback.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class AlertScreen extends Screen {
    private final Runnable callback;
    private final Component message;
    private final Component buttonText;

    public AlertScreen(Runnable callback, Component title, Component message) {
        this(callback, title, message, Component.translatable("gui.back"));
    }

    public AlertScreen(Runnable callback, Component title, Component message, Component buttonText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.buttonText = buttonText;
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(buttonText, b -> callback.run())
                .bounds(width / 2 - 100, height - 60, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        graphics.textWithWordWrap(font, message, width / 2 - 150, 90, 300, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
