// Stand-in for Minecraft's DataComponentType: one kind of item data; without a codec it is transient (never saved).
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import org.jspecify.annotations.Nullable;

public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

    default boolean isTransient() {
        return codec() == null;
    }

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    final class Builder<T> {
        private @Nullable Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> built = codec;
            return new DataComponentType<>() {
                @Override
                public @Nullable Codec<T> codec() {
                    return built;
                }

                @Override
                public String toString() {
                    return "DataComponentType[" + (built == null ? "transient" : "persistent") + "]";
                }
            };
        }
    }
}
