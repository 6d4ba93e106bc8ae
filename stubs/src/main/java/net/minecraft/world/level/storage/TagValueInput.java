// Stand-in for Minecraft's TagValueInput: a ValueInput that reads from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, DynamicOps<Tag> ops, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.ops = ops;
        this.input = input;
    }

    public static TagValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(problemReporter, lookup.createSerializationContext(NbtOps.INSTANCE), input);
    }

    @Override
    public <T> Optional<T> read(String name, Codec<T> codec) {
        Tag tag = input.get(name);
        if (tag == null) {
            return Optional.empty();
        }
        DataResult<T> result = codec.parse(ops, tag);
        if (result.isError()) {
            String message = result.error().map(DataResult.Error::message).orElse("unknown error");
            problemReporter.report(() -> "Failed to decode value '" + tag + "' from field '" + name + "': " + message);
        }
        return result.result();
    }

    @Override
    public Optional<ValueInput> child(String name) {
        // A child here shares this input's problem reporter, so a decode failure inside it is
        // reported without the child's field name in its path, unlike Minecraft, which hands each
        // child a reporter made with forChild for that field.
        return input.getCompound(name).map(child -> new TagValueInput(problemReporter, ops, child));
    }

    @Override
    public ValueInput childOrEmpty(String name) {
        return child(name).orElseGet(() -> new TagValueInput(problemReporter, ops, new CompoundTag()));
    }

    @Override
    public boolean getBooleanOr(String name, boolean defaultValue) {
        return input.getBooleanOr(name, defaultValue);
    }

    @Override
    public float getFloatOr(String name, float defaultValue) {
        return input.getFloatOr(name, defaultValue);
    }

    @Override
    public Optional<String> getString(String name) {
        return input.getString(name);
    }

    @Override
    public Optional<Tag> getTag(String name) {
        return Optional.ofNullable(input.get(name));
    }
}
