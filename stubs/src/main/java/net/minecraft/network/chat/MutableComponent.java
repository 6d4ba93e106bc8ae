// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can still be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    // Exactly one of text (a literal) and key (a translation) is set.
    private final @Nullable String text;
    private final @Nullable String key;
    private final @Nullable String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, @Nullable String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder();
        visit(Style.EMPTY, (style, part) -> builder.append(part));
        return builder.toString();
    }

    /** Walks the text in order: the contents, then each sibling, each run with its resolved style. */
    void visit(Style parent, BiConsumer<Style, String> out) {
        Style resolved = style.applyTo(parent);
        if (text != null) {
            if (!text.isEmpty()) {
                out.accept(resolved, text);
            }
        } else {
            for (Object part : translated()) {
                if (part instanceof MutableComponent component) {
                    component.visit(resolved, out);
                } else if (part instanceof Component component) {
                    out.accept(resolved, component.getString());
                } else {
                    out.accept(resolved, String.valueOf(part));
                }
            }
        }
        for (Component sibling : siblings) {
            if (sibling instanceof MutableComponent component) {
                component.visit(resolved, out);
            } else {
                out.accept(resolved, sibling.getString());
            }
        }
    }

    /** The translation split into text and arguments; a template that doesn't fit its args is shown as written. */
    private List<Object> translated() {
        String template = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        List<Object> parts = new ArrayList<>();
        try {
            Matcher matcher = FORMAT.matcher(template);
            int next = 0;
            int end = 0;
            while (matcher.find(end)) {
                int start = matcher.start();
                if (start > end) {
                    parts.add(plain(template.substring(end, start)));
                }
                String type = matcher.group(2);
                String whole = template.substring(start, matcher.end());
                if (type.equals("%") && whole.equals("%%")) {
                    parts.add("%");
                } else if (type.equals("s")) {
                    String index = matcher.group(1);
                    int argument = index != null ? Integer.parseInt(index) - 1 : next++;
                    if (argument < 0 || argument >= args.length) {
                        throw new IllegalArgumentException("No argument " + argument + " for " + key);
                    }
                    parts.add(args[argument] == null ? "null" : args[argument]);
                } else {
                    throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
                }
                end = matcher.end();
            }
            if (end < template.length()) {
                parts.add(plain(template.substring(end)));
            }
        } catch (IllegalArgumentException e) {
            return List.of(template);
        }
        return parts;
    }

    private static String plain(String text) {
        if (text.indexOf('%') >= 0) {
            throw new IllegalArgumentException("Stray % in " + text);
        }
        return text;
    }

    // Raw contents for ComponentSerialization.
    @Nullable String text() {
        return text;
    }

    @Nullable String key() {
        return key;
    }

    @Nullable String fallback() {
        return fallback;
    }

    Object[] args() {
        return args;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent component
                && Objects.equals(text, component.text)
                && Objects.equals(key, component.key)
                && Objects.equals(fallback, component.fallback)
                && Arrays.equals(args, component.args)
                && style.equals(component.style)
                && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, fallback, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (text != null) {
            builder.append(text.isEmpty() ? "empty" : "literal{" + text + "}");
        } else {
            builder.append("translation{key='").append(key).append('\'');
            if (fallback != null) {
                builder.append(", fallback='").append(fallback).append('\'');
            }
            builder.append(", args=").append(Arrays.toString(args)).append('}');
        }
        boolean styled = !style.isEmpty();
        if (styled || !siblings.isEmpty()) {
            builder.append('[');
            if (styled) {
                builder.append("style=").append(style);
            }
            if (styled && !siblings.isEmpty()) {
                builder.append(", ");
            }
            if (!siblings.isEmpty()) {
                builder.append("siblings=").append(siblings);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}
