// Stand-in for Minecraft's ValueOutput: where an object writes its saved fields.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.Tag;

public interface ValueOutput {
    <T> void store(String name, Codec<T> codec, T value);

    void putBoolean(String name, boolean value);

    void putFloat(String name, float value);

    void putString(String name, String value);

    /** Raw NBT under the name (a copy is not taken). */
    void putTag(String name, Tag tag);

    ValueOutput child(String name);

    void discard(String name);

    boolean isEmpty();
}
