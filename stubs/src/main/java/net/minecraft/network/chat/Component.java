// Stand-in for Minecraft's Component: chat text (literal or translatable) with a style and appended siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.List;

import org.jspecify.annotations.Nullable;

public interface Component extends Message, FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** The plain text, translatable parts resolved through Language.getInstance(). */
    @Override
    String getString();

    MutableComponent copy();

    static MutableComponent empty() {
        return new MutableComponent("", null, null, new Object[0]);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    /** Args are components, or values printed with String.valueOf, filling %s and %1$s in the translation. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args.clone());
    }

    /** Shows the fallback text when the language has no entry for the key. */
    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args.clone());
    }
}
