// Stand-in for Minecraft's ChatFormatting: the sixteen chat colours and the text formats.
package net.minecraft;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * Each constant pairs a name with a format code and, for the sixteen colours only, an RGB value.
 * toString gives the section sign and the code, and getByName matches names ignoring case, giving
 * null for null or no match.
 */
public enum ChatFormatting {
    BLACK("BLACK", '0', 0x000000),
    DARK_BLUE("DARK_BLUE", '1', 0x0000AA),
    DARK_GREEN("DARK_GREEN", '2', 0x00AA00),
    DARK_AQUA("DARK_AQUA", '3', 0x00AAAA),
    DARK_RED("DARK_RED", '4', 0xAA0000),
    DARK_PURPLE("DARK_PURPLE", '5', 0xAA00AA),
    GOLD("GOLD", '6', 0xFFAA00),
    GRAY("GRAY", '7', 0xAAAAAA),
    DARK_GRAY("DARK_GRAY", '8', 0x555555),
    BLUE("BLUE", '9', 0x5555FF),
    GREEN("GREEN", 'a', 0x55FF55),
    AQUA("AQUA", 'b', 0x55FFFF),
    RED("RED", 'c', 0xFF5555),
    LIGHT_PURPLE("LIGHT_PURPLE", 'd', 0xFF55FF),
    YELLOW("YELLOW", 'e', 0xFFFF55),
    WHITE("WHITE", 'f', 0xFFFFFF),
    OBFUSCATED("OBFUSCATED", 'k'),
    BOLD("BOLD", 'l'),
    STRIKETHROUGH("STRIKETHROUGH", 'm'),
    UNDERLINE("UNDERLINE", 'n'),
    ITALIC("ITALIC", 'o'),
    RESET("RESET", 'r');

    public static final char PREFIX_CODE = '\u00a7';

    private final String name;
    private final char code;
    private final @Nullable Integer color;

    ChatFormatting(String name, char code, int color) {
        this.name = name;
        this.code = code;
        this.color = color;
    }

    ChatFormatting(String name, char code) {
        this.name = name;
        this.code = code;
        this.color = null;
    }

    public boolean isColor() {
        return color != null;
    }

    public @Nullable Integer getColor() {
        return color;
    }

    public String getName() {
        return name.toLowerCase(Locale.ROOT);
    }

    public static @Nullable ChatFormatting getByName(@Nullable String name) {
        if (name == null) {
            return null;
        }
        for (ChatFormatting format : values()) {
            if (format.getName().equals(name.toLowerCase(Locale.ROOT))) {
                return format;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "" + PREFIX_CODE + code;
    }
}
