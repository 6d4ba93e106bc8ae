// Stand-in for Minecraft's NbtPredicate: only the entity-to-tag helper the mod uses.
package net.minecraft.advancements.predicates;

import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.TagValueOutput;

import org.slf4j.Logger;

public final class NbtPredicate {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The entity's save data without its type id, as /data get entity would show it. */
    public static CompoundTag getEntityTagToCompare(Entity entity) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(entity.problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, entity.registryAccess());
            entity.saveWithoutId(output);
            return output.buildResult();
        }
    }
}
