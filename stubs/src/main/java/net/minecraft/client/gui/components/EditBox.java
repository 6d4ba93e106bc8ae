// Stand-in for Minecraft's EditBox: a one-line text field with value, cursor and selection, max length, hint and responder; typed into through charTyped/keyPressed.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    public static final int DEFAULT_TEXT_COLOR = 0xFFE0E0E0;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private int textColor = DEFAULT_TEXT_COLOR;
    private @Nullable Consumer<String> responder;
    private @Nullable Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(@Nullable Component hint) {
        this.hint = hint;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            onValueChange();
        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Text is stored without any filter check, unlike vanilla, whose setValue ignores text that
     * the box's filter rejects.
     */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange();
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        text.codePoints().filter(c -> c != 167 && c >= ' ' && c != 127).forEach(allowed::appendCodePoint);
        String insert = allowed.toString();
        int room = maxLength - value.length() + (end - start);
        if (insert.length() > room) {
            insert = insert.substring(0, Math.max(0, room));
        }
        value = new StringBuilder(value).replace(start, end, insert).toString();
        moveCursorTo(start + insert.length(), false);
        onValueChange();
    }

    /** Deletes {@code count} characters from the cursor (negative: backwards), or the selection. */
    public void deleteChars(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int target = offset(cursorPos, count);
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start == end) {
            return;
        }
        value = new StringBuilder(value).delete(start, end).toString();
        moveCursorTo(start, false);
        onValueChange();
    }

    private int offset(int from, int codepoints) {
        int pos = from;
        for (int i = 0; i < Math.abs(codepoints); i++) {
            if (codepoints < 0 && pos > 0) {
                pos = value.offsetByCodePoints(pos, -1);
            } else if (codepoints > 0 && pos < value.length()) {
                pos = value.offsetByCodePoints(pos, 1);
            }
        }
        return pos;
    }

    private void onValueChange() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setCursorPosition(int pos) {
        cursorPos = Math.clamp(pos, 0, value.length());
        scrollTo(cursorPos);
    }

    public void setHighlightPos(int pos) {
        highlightPos = Math.clamp(pos, 0, value.length());
    }

    public void moveCursor(int codepoints, boolean select) {
        moveCursorTo(offset(cursorPos, codepoints), select);
    }

    public void moveCursorTo(int pos, boolean select) {
        setCursorPosition(pos);
        if (!select) {
            setHighlightPos(cursorPos);
        }
    }

    public void moveCursorToStart(boolean select) {
        moveCursorTo(0, select);
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    private int innerWidth() {
        return width - 8;
    }

    private void scrollTo(int pos) {
        displayPos = Math.min(displayPos, value.length());
        if (pos < displayPos) {
            displayPos = pos;
        }
        while (displayPos < pos && font.width(value.substring(displayPos, pos)) > innerWidth()) {
            displayPos = value.offsetByCodePoints(displayPos, 1);
        }
    }

    public boolean canConsumeInput() {
        return visible && isFocused();
    }

    /**
     * Typing only needs the box to be visible and focused, because this stub has no editable flag;
     * vanilla's charTyped also requires isEditable().
     */
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) {
            return false;
        }
        if (event.isAllowedChatCharacter()) {
            insertText(event.codepointAsString());
            return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        boolean select = event.hasShiftDown();
        if (event.hasControlDown() && !event.hasAltDown()) {
            switch (event.key()) {
                case 65 -> {
                    // Ctrl+A selects everything.
                    moveCursorToEnd(false);
                    setHighlightPos(0);
                    return true;
                }
                case 67 -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
                    return true;
                }
                case 86 -> {
                    insertText(Minecraft.getInstance().keyboardHandler.getClipboard());
                    return true;
                }
                case 88 -> {
                    Minecraft.getInstance().keyboardHandler.setClipboard(getHighlighted());
                    insertText("");
                    return true;
                }
                default -> {
                }
            }
        }
        // With Ctrl held, Left, Right, Backspace and Delete still move or delete one code point
        // here, where vanilla steps or deletes a whole word.
        switch (event.key()) {
            case 259 -> {
                deleteChars(-1);
                return true;
            }
            case 261 -> {
                deleteChars(1);
                return true;
            }
            case 262 -> {
                moveCursor(1, select);
                return true;
            }
            case 263 -> {
                moveCursor(-1, select);
                return true;
            }
            case 268 -> {
                moveCursorToStart(select);
                return true;
            }
            case 269 -> {
                moveCursorToEnd(select);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        String shown = value.substring(displayPos);
        int chars = font.plainSubstrByWidth(shown, (int) event.x() - getX() - 4).length();
        moveCursorTo(displayPos + chars, (event.buttonInfo().modifiers() & KeyEvent.MOD_SHIFT) != 0);
    }

    /**
     * Only the visible slice of text, or the hint, is drawn, with no border, cursor or selection
     * highlight, unlike vanilla.
     */
    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, getX() + 4, textY, 0xFF808080);
            return;
        }
        scrollTo(cursorPos);
        graphics.text(font, font.plainSubstrByWidth(value.substring(displayPos), innerWidth()), getX() + 4, textY,
                textColor);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(getMessage());
    }
}
