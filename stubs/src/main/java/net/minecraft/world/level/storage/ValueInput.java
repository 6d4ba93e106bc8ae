// Stand-in for Minecraft's ValueInput: where an object reads its saved fields back.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface ValueInput {
    <T> Optional<T> read(String name, Codec<T> codec);

    Optional<ValueInput> child(String name);

    ValueInput childOrEmpty(String name);

    boolean getBooleanOr(String name, boolean defaultValue);

    Optional<Integer> getInt(String name);

    int getIntOr(String name, int defaultValue);

    long getLongOr(String name, long defaultValue);

    float getFloatOr(String name, float defaultValue);

    double getDoubleOr(String name, double defaultValue);

    Optional<String> getString(String name);

    String getStringOr(String name, String defaultValue);

    /** The raw NBT under the name, if any. */
    Optional<Tag> getTag(String name);

    HolderLookup.Provider lookup();
}
