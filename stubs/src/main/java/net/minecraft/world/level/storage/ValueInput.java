// Stand-in for Minecraft's ValueInput: where an object reads its saved fields back.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.nbt.Tag;

public interface ValueInput {
    <T> Optional<T> read(String name, Codec<T> codec);

    Optional<ValueInput> child(String name);

    ValueInput childOrEmpty(String name);

    boolean getBooleanOr(String name, boolean defaultValue);

    float getFloatOr(String name, float defaultValue);

    Optional<String> getString(String name);

    Optional<Tag> getTag(String name);
}
