// Stand-in for Minecraft's DataComponentType: one kind of item data; without a codec it is transient (never saved).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

@FunctionalInterface
public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

    default boolean isTransient() {
        return codec() == null;
    }
}
