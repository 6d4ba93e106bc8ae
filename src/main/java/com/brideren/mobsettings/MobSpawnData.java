package com.brideren.mobsettings;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.predicates.NbtPredicate;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Template data for natural spawns: on finalize spawn, a matching {@code add_spawn} rule is
 * rolled and its template data is stored in the mob's persistent data; when the mob joins
 * the level, that data is merged into the mob and loaded.
 */
public final class MobSpawnData {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String PENDING = MobSettings.MODID + ":pending_data";

    private MobSpawnData() {}

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        EntitySpawnReason reason = event.getSpawnType();
        // Spawn eggs, spawners, commands and other reasons never get template data.
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return;
        }
        // Respects cancellation by the light and spawn listeners, which run at a higher priority.
        if (event.isSpawnCancelled()) {
            return;
        }
        Mob mob = event.getEntity();
        EntityType<?> type = mob.getType();
        // Rules without a template stay in the list because they still take part in the roll.
        // Picking one of them leaves the mob unchanged.
        List<Rules.AddSpawn> rules = new ArrayList<>();
        boolean anyTemplate = false;
        Identifier dimension = event.getLevel().getLevel().dimension().identifier();
        Holder<Biome> biome = null;
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.entity() != type || !Rules.matches(rule.dimension(), dimension)) continue;
            // The biome is looked up lazily, only once a rule already matches type and dimension.
            if (biome == null) biome = event.getLevel().getBiome(mob.blockPosition());
            if (!rule.biome().matches(biome)) continue;
            rules.add(rule);
            anyTemplate |= rule.template() != null;
        }
        // no matching rule carries a template: leave the mob untouched
        if (!anyTemplate) {
            return;
        }

        MobSpawnSettings spawns = event.getLevel().environmentAttributes()
                .getValue(EnvironmentAttributes.NATURAL_MOB_SPAWNS, mob.blockPosition());
        Rules.AddSpawn chosen = roll(rules, type, dimension, biome, spawns, mob);
        CompoundTag data = chosen == null || chosen.template() == null
                ? null : chosen.template().data(mob.registryAccess());
        if (data != null) {
            // A copy is stored so the pending tag does not share structure with the tag the
            // template returned.
            mob.getPersistentData().put(PENDING, data.copy());
        }
    }

    /**
     * Weighted roll of the matching rules against the natural spawn weight of this mob type:
     * the vanilla weight, scaled by dimension-scoped {@code remove_spawn} rules, plus the
     * weights of dimension-scoped rules. The roll spans the larger of that total and the sum
     * of the rule weights; landing past the rules returns null.
     */
    static Rules.@Nullable AddSpawn roll(List<Rules.AddSpawn> rules, EntityType<?> type,
            Identifier dimension, Holder<Biome> biome, MobSpawnSettings spawns, Mob mob) {
        // Example: vanilla weight 100, one remove_spawn with keep 0.5 gives 50. A dimension-scoped
        // rule of weight 10 and an unscoped rule of weight 20 give base 60 and configured 30. A
        // roll in [0,10) picks the first rule, [10,30) the second, and [30,60) returns null.
        double base = 0;
        for (Weighted<MobSpawnSettings.SpawnerData> entry
                : spawns.getMobsToSpawn(type.getCategory()).unwrap()) {
            if (entry.value().type() == type) {
                base += entry.weight();
            }
        }
        for (Rules.RemoveSpawn remove : Rules.REMOVE_SPAWNS.get()) {
            // Only remove rules scoped to this dimension scale the base; unscoped ones are skipped
            // here.
            if (remove.dimension() != null && remove.dimension().equals(dimension)
                    && remove.biome().matches(biome)
                    && Rules.matches(remove.entity(), type)) {
                base *= remove.keep();
            }
        }
        int configured = 0;
        for (Rules.AddSpawn rule : rules) {
            configured += rule.weight();
            // dimension-scoped rules add their weight to the total
            if (rule.dimension() != null) {
                base += rule.weight();
            }
        }
        // When the type has no vanilla weight, the total equals the rule weights, so some rule is
        // always chosen. If every weight is zero the roll is 0, nothing drops below zero, and null
        // is returned.
        double total = Math.max(base, configured);
        double roll = mob.getRandom().nextDouble() * total;
        for (Rules.AddSpawn rule : rules) {
            roll -= rule.weight();
            if (roll < 0) {
                return rule;
            }
        }
        return null; // no rule chosen
    }

    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        CompoundTag data = mob.getPersistentData().getCompound(PENDING).orElse(null);
        if (data == null) {
            return;
        }
        // Removed before the snapshot below so the merged tag holds no pending entry, and the
        // template is applied only once.
        mob.getPersistentData().remove(PENDING);
        // merge over the mob's current data so fields the template leaves out are kept
        CompoundTag merged = NbtPredicate.getEntityTagToCompare(mob).merge(data);
        // Problems found while loading are collected and logged when the reporter closes.
        try (ProblemReporter.ScopedCollector reporter =
                     new ProblemReporter.ScopedCollector(mob.problemPath(), LOGGER)) {
            mob.load(TagValueInput.create(reporter, mob.registryAccess(), merged));
        }
    }
}
