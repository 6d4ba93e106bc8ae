// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is one of the chat colours.
package net.minecraft.network.chat;

import com.mojang.serialization.DataResult;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public final class TextColor {
    private final int value;
    private final @Nullable String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static @Nullable TextColor fromLegacyFormat(ChatFormatting format) {
        Integer color = format.getColor();
        return color == null ? null : new TextColor(color, format.getName());
    }

    public static TextColor fromRgb(int value) {
        return new TextColor(value, null);
    }

    /** Reads "#RRGGBB" or a chat colour name. */
    public static DataResult<TextColor> parseColor(String text) {
        if (text.startsWith("#")) {
            try {
                // Unlike the game, which returns an out-of-range error for a value above 0xFFFFFF,
                // this stub accepts it and the constructor masks it, so "#1000000" parses to
                // 0x000000.
                return DataResult.success(fromRgb(Integer.parseInt(text.substring(1), 16)));
            } catch (NumberFormatException e) {
                return DataResult.error(() -> "Invalid color value: " + text);
            }
        }
        ChatFormatting format = ChatFormatting.getByName(text);
        return format == null || !format.isColor()
                ? DataResult.error(() -> "Invalid color name: " + text)
                : DataResult.success(fromLegacyFormat(format));
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof TextColor color && value == color.value && Objects.equals(name, color.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(value, name);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
