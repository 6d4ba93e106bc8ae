// Stand-in for Minecraft's GuiGraphicsExtractor: draws nothing, but records every text drawn so a test can read what a screen shows.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Draws nothing: each text call records only its plain string and colour, ignoring font and
 * position, and textWithWordWrap records one entry per wrapped line. Tooltips, fills, outlines,
 * scissors, items and sprites do nothing, so tests read drawn() or texts().
 */
public class GuiGraphicsExtractor {
    public record DrawnText(String text, int color) {
    }

    private final List<DrawnText> drawn = new ArrayList<>();

    public List<DrawnText> drawn() {
        return List.copyOf(drawn);
    }

    public List<String> texts() {
        return drawn.stream().map(DrawnText::text).toList();
    }

    private void record(String text, int color) {
        drawn.add(new DrawnText(text, color));
    }

    public void text(Font font, @Nullable String text, int x, int y, int color) {
        if (text != null) {
            record(text, color);
        }
    }

    public void text(Font font, Component text, int x, int y, int color) {
        record(text.getString(), color);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color) {
        record(Font.plain(text), color);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        record(text, color);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            text(font, line, x, y, color);
            y += font.lineHeight;
        }
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int mouseX, int mouseY) {
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void item(ItemStack stack, int x, int y) {
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
    }

    public void blitSprite(RenderPipelines.Pipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }
}
