// Stand-in for Minecraft's TagParser: reads SNBT text (compounds, lists, int arrays, quoted and bare strings, numbers with suffixes).
package net.minecraft.nbt;

import com.mojang.brigadier.ImmutableStringReader;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser implements ImmutableStringReader {
    private static final Pattern NUMBER = Pattern.compile(
            "([+-]?)((?:[0-9][0-9_]*)?(?:\\.[0-9_]*)?)([eE][+-]?[0-9][0-9_]*)?([bBsSiIlLfFdD]?)");

    private final String text;
    private int cursor;

    private TagParser(String text) {
        this.text = text;
    }

    /** The whole text must be one compound, with nothing but whitespace after it. */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        if (!parser.canRead() || parser.peek() != '{') {
            throw parser.error("Expected compound tag");
        }
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.canRead()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) {
            throw error("Expected value");
        }
        char c = peek();
        if (c == '{') {
            return readCompound();
        }
        if (c == '[') {
            return readList();
        }
        if (c == '"' || c == '\'') {
            return StringTag.valueOf(readQuoted());
        }
        int start = cursor;
        String word = readUnquoted();
        if (word.isEmpty()) {
            throw error("Expected value");
        }
        Tag number = number(word);
        if (number == null && looksNumeric(word)) {
            cursor = start;
            throw error("Invalid number: " + word);
        }
        if (number != null) {
            return number;
        }
        if (word.equals("true") || word.equals("false")) {
            return ByteTag.valueOf(word.equals("true"));
        }
        return StringTag.valueOf(word);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = cursor;
            String key = canRead() && (peek() == '"' || peek() == '\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty() && cursor == start) {
                throw error("Expected key");
            }
            skipWhitespace();
            expect(':');
            tag.put(key, readValue());
            if (!separator()) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readList() throws CommandSyntaxException {
        expect('[');
        if (canRead(2) && peek() == 'I' && text.charAt(cursor + 1) == ';') {
            cursor += 2;
            return readIntArray();
        }
        ListTag list = new ListTag();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            list.add(readValue());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return list;
    }

    private IntArrayTag readIntArray() throws CommandSyntaxException {
        java.util.List<Integer> values = new java.util.ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            int start = cursor;
            if (!(readValue() instanceof IntTag value)) {
                cursor = start;
                throw error("Expected an int in the array");
            }
            values.add(value.value());
            if (!separator()) {
                break;
            }
        }
        expect(']');
        return new IntArrayTag(values.stream().mapToInt(Integer::intValue).toArray());
    }

    /** Skips a comma after an element; false when none follows. */
    private boolean separator() {
        skipWhitespace();
        if (canRead() && peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private String readUnquoted() {
        int start = cursor;
        while (canRead() && isUnquotedChar(peek())) {
            cursor++;
        }
        return text.substring(start, cursor);
    }

    private static boolean isUnquotedChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String readQuoted() throws CommandSyntaxException {
        int start = cursor;
        char quote = text.charAt(cursor++);
        StringBuilder builder = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(cursor++);
            if (c == quote) {
                return builder.toString();
            }
            if (c != '\\') {
                builder.append(c);
                continue;
            }
            if (!canRead()) {
                break;
            }
            char escaped = text.charAt(cursor++);
            switch (escaped) {
                case '\\', '"', '\'' -> builder.append(escaped);
                case 'b' -> builder.append('\b');
                case 't' -> builder.append('\t');
                case 'n' -> builder.append('\n');
                case 'f' -> builder.append('\f');
                case 'r' -> builder.append('\r');
                case 's' -> builder.append(' ');
                case 'x' -> builder.appendCodePoint(hex(2));
                case 'u' -> builder.appendCodePoint(hex(4));
                case 'U' -> builder.appendCodePoint(hex(8));
                default -> {
                    cursor--;
                    throw error("Invalid escape sequence \\" + escaped);
                }
            }
        }
        cursor = start;
        throw error("Unterminated quoted string");
    }

    private int hex(int digits) throws CommandSyntaxException {
        if (!canRead(digits)) {
            throw error("Expected " + digits + " hex digits");
        }
        try {
            int value = Integer.parseUnsignedInt(text.substring(cursor, cursor + digits), 16);
            cursor += digits;
            return value;
        } catch (NumberFormatException e) {
            throw error("Expected " + digits + " hex digits");
        }
    }

    private static boolean looksNumeric(String word) {
        char c = word.charAt(0);
        return c >= '0' && c <= '9' || (c == '+' || c == '-' || c == '.') && word.length() > 1
                && (Character.isDigit(word.charAt(1)) || word.charAt(1) == '.');
    }

    /** The number the word spells, or null when it isn't one (it is then a bare string). */
    private static Tag number(String word) {
        Matcher matcher = NUMBER.matcher(word);
        if (!matcher.matches() || matcher.group(2).replace(".", "").replace("_", "").isEmpty()
                || word.startsWith("_") || word.contains("__")) {
            return null;
        }
        String digits = (matcher.group(1) + matcher.group(2) + (matcher.group(3) == null ? "" : matcher.group(3)))
                .replace("_", "");
        boolean decimal = matcher.group(2).contains(".") || matcher.group(3) != null;
        char suffix = matcher.group(4).isEmpty() ? 0 : Character.toLowerCase(matcher.group(4).charAt(0));
        try {
            return switch (suffix) {
                case 'f' -> FloatTag.valueOf(Float.parseFloat(digits));
                case 'd' -> DoubleTag.valueOf(Double.parseDouble(digits));
                case 'b' -> decimal ? null : ByteTag.valueOf(Byte.parseByte(digits));
                case 's' -> decimal ? null : ShortTag.valueOf(Short.parseShort(digits));
                case 'l' -> decimal ? null : LongTag.valueOf(Long.parseLong(digits));
                case 'i' -> decimal ? null : IntTag.valueOf(Integer.parseInt(digits));
                default -> decimal ? DoubleTag.valueOf(Double.parseDouble(digits)) : IntTag.valueOf(Integer.parseInt(digits));
            };
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) {
            throw error("Expected '" + c + "'");
        }
        cursor++;
        skipWhitespace();
    }

    private void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message)).createWithContext(this);
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    @Override
    public int getRemainingLength() {
        return text.length() - cursor;
    }

    @Override
    public String getRemaining() {
        return text.substring(cursor);
    }

    @Override
    public boolean canRead(int length) {
        return cursor + length <= text.length();
    }

    @Override
    public boolean canRead() {
        return canRead(1);
    }

    @Override
    public char peek() {
        return text.charAt(cursor);
    }
}
