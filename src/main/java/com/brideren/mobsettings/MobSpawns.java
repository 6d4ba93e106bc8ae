package com.brideren.mobsettings;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.MobSpawnSettingsBuilder;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.living.SpawnClusterSizeEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.jspecify.annotations.Nullable;

/**
 * The biome modifier carrying every spawn rule. Rules without a dimension are applied
 * to each biome's {@link net.minecraft.world.level.biome.MobSpawnSettings}; rules scoped
 * to a dimension are folded into the potential spawn list through
 * {@link LevelEvent.PotentialSpawns}, where both the biome and the dimension are known.
 *
 * <p>When a configured mob starts a spawn cluster, {@link #onSpawnClusterSize} rolls the
 * group size and places the rest of the group itself, up to the configured cap.
 */
public final class MobSpawns implements BiomeModifier {

    private static final MobSpawns INSTANCE = new MobSpawns();
    private static final DeferredRegister<MapCodec<? extends BiomeModifier>> SERIALIZERS = DeferredRegister.create(
        NeoForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS,
        "mobsettings"
    );
    /**
     * The codec carries no fields, since every rule is read from Rules at call time.
     */
    private static final Supplier<MapCodec<MobSpawns>> CODEC = SERIALIZERS.register("configured_spawns", () -> MapCodec.unit(INSTANCE));

    static void register(IEventBus bus) {
        SERIALIZERS.register(bus);
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        return CODEC.get();
    }

    @Override
    public void modify(
        RegistryAccess registries,
        Holder<Biome> biome,
        BiomeModifier.Phase phase,
        ModifiableBiomeInfo.BiomeInfo.Builder builder
    ) {
        MobSpawnSettingsBuilder spawns = builder.getMobSpawnSettings();
        // REMOVE runs before MODIFY, so mobs added by add rules keep their configured weight and
        // size. Dimension-scoped rules are skipped here and applied in onPotentialSpawns.
        if (phase == BiomeModifier.Phase.REMOVE) {
            for (Rules.RemoveSpawn rule : Rules.REMOVE_SPAWNS.get()) {
                if (rule.dimension() == null && rule.biome().matches(biome)) {
                    for (MobCategory category : spawns.getSpawnerTypes()) {
                        reduce(spawns.getSpawner(category), rule);
                    }
                }
            }
            for (Rules.GroupSize rule : Rules.GROUP_SIZES.get()) {
                if (rule.dimension() == null && rule.biome().matches(biome)) {
                    for (MobCategory category : spawns.getSpawnerTypes()) {
                        resize(spawns.getSpawner(category), rule);
                    }
                }
            }
        } else if (phase == BiomeModifier.Phase.MODIFY) {
            for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
                if (rule.dimension() == null && rule.biome().matches(biome)) {
                    spawns.addSpawn(rule.entity(), rule.weight(), rule.min(), rule.max());
                }
            }
        }
    }

    /**
     * Folds the dimension-scoped rules into the potential spawn list. A remove reduces
     * the weight of or drops the matching entries; a size rule replaces the group size
     * of every matching entry; neither touches what add rules put there. An add puts its
     * mob in the list of its own category.
     */
    public static void onPotentialSpawns(LevelEvent.PotentialSpawns event) {
        // Only a full Level can report its dimension and biome, so other accessors are left
        // unchanged.
        if (!(event.getLevel() instanceof Level level)) return;
        applyDimensionRules(event, level.dimension().identifier(), () -> level.getBiome(event.getPos()));
    }

    static void applyDimensionRules(
        LevelEvent.PotentialSpawns event,
        Identifier dimension,
        Supplier<Holder<Biome>> biomeAt
    ) {
        // The biome is resolved lazily, at most once, and only when some rule's dimension matches.
        Holder<Biome> biome = null;
        for (Rules.RemoveSpawn rule : Rules.REMOVE_SPAWNS.get()) {
            // Rules without a dimension were already applied to the biome's own spawn settings.
            if (rule.dimension() == null || !rule.dimension().equals(dimension)) continue;
            if (biome == null) biome = biomeAt.get();
            if (!rule.biome().matches(biome)) continue;
            // Iterate a snapshot because entries are removed and re-added in the loop. Each
            // original entry is then handled once per rule, and a re-added reduced entry is never
            // reduced again. The entries that add rules put here are left alone, one per rule.
            List<Weighted<MobSpawnSettings.SpawnerData>> added = added(biome);
            for (var entry : List.copyOf(event.getSpawnerDataList())) {
                if (!Rules.matches(rule.entity(), entry.value().type()) || added.remove(entry)) continue;
                event.removeSpawnerData(entry);
                var reduced = reduced(entry, rule);
                if (reduced != null) event.addSpawnerData(reduced);
            }
        }
        for (Rules.GroupSize rule : Rules.GROUP_SIZES.get()) {
            if (rule.dimension() == null || !rule.dimension().equals(dimension)) continue;
            if (biome == null) biome = biomeAt.get();
            if (!rule.biome().matches(biome)) continue;
            List<Weighted<MobSpawnSettings.SpawnerData>> added = added(biome);
            for (var entry : List.copyOf(event.getSpawnerDataList())) {
                if (!Rules.matches(rule.entity(), entry.value().type()) || added.remove(entry)) continue;
                event.removeSpawnerData(entry);
                // Only the group size changes, and the entry keeps its weight.
                event.addSpawnerData(new Weighted<>(resized(entry.value(), rule), entry.weight()));
            }
        }
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.dimension() == null || !rule.dimension().equals(dimension)) continue;
            // The event carries one category's list, so an add for another category is skipped
            // before the biome is looked up.
            if (rule.entity().getCategory() != event.getMobCategory()) continue;
            if (biome == null) biome = biomeAt.get();
            if (!rule.biome().matches(biome)) continue;
            event.addSpawnerData(new Weighted<>(spawnerData(rule), rule.weight()));
        }
    }

    /** The entries that the add rules for every dimension put into this biome's own list. */
    private static List<Weighted<MobSpawnSettings.SpawnerData>> added(Holder<Biome> biome) {
        List<Weighted<MobSpawnSettings.SpawnerData>> added = new ArrayList<>();
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.dimension() == null && rule.biome().matches(biome)) {
                added.add(new Weighted<>(spawnerData(rule), rule.weight()));
            }
        }
        return added;
    }

    /**
     * Rolls the configured group size for a freshly spawned cluster leader, places the
     * rest of the group around it and limits the vanilla cluster to the leader alone.
     */
    public static void onSpawnClusterSize(SpawnClusterSizeEvent event) {
        Mob leader = event.getEntity();
        // Only a freshly spawned leader on the server, already in the level and not yet ticked,
        // starts a group. Later size queries for the same mob place nothing.
        if (!(leader.level() instanceof ServerLevel level) || !leader.isAddedToLevel() || leader.tickCount > 0) return;
        int[] group = groupSize(leader, level);
        if (group == null) return;
        // Uniform roll in [min, max]. For example, min 2 and max 5 give nextInt(4), so 2 to 5. The
        // bound must be positive, so max may not be below min.
        int size = group[0] + leader.getRandom().nextInt(1 + group[1] - group[0]);
        // The leader counts toward the group, so one less copy is placed. For example, a roll of 5
        // under a cap of 8 places 4 copies. A cap of 1 or a roll of 1 places none.
        placeGroup(level, leader, Math.min(size, MSConfig.MAX_GROUP_PLACEMENT.get()) - 1);
        // Vanilla clustering is cut to the leader alone, because the rest of the group was placed
        // above.
        event.setSize(1);
    }

    /**
     * The size range of the mob's spawn group in this spot — the rolled add entry when
     * the mob is added here, otherwise the range of its group-size rule — or
     * {@code null} when nothing applies.
     */
    private static int @Nullable [] groupSize(Mob mob, ServerLevel level) {
        EntityType<?> type = mob.getType();
        Identifier dimension = level.dimension().identifier();
        Holder<Biome> biome = level.getBiome(mob.blockPosition());
        List<Rules.AddSpawn> adds = new ArrayList<>();
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.entity() == type && Rules.matches(rule.dimension(), dimension) && rule.biome().matches(biome)) {
                adds.add(rule);
            }
        }
        Rules.GroupSize resize = groupRule(type, dimension, biome);
        if (adds.isEmpty() && resize == null) return null;
        Rules.AddSpawn chosen = null;
        if (!adds.isEmpty()) {
            MobSpawnSettings spawns = level.environmentAttributes().getValue(
                EnvironmentAttributes.NATURAL_MOB_SPAWNS, mob.blockPosition()
            );
            // The roll may pick no add entry, in which case the group-size rule applies.
            chosen = MobSpawnData.roll(adds, type, dimension, biome, spawns, mob);
        }
        // A rolled add entry takes precedence over any group-size rule.
        if (chosen != null) return new int[] { chosen.min(), chosen.max() };
        return resize == null ? null : new int[] { resize.min(), resize.max() };
    }

    /** The group-size rule governing this type and place, dimension-scoped ones winning. */
    private static Rules.@Nullable GroupSize groupRule(
        EntityType<?> type,
        Identifier dimension,
        Holder<Biome> biome
    ) {
        Rules.GroupSize result = null;
        // Non-dimensional rules are scanned first and dimensional ones second, and the last match
        // wins. A dimension-scoped rule therefore overrides, and within a pass the later rule in
        // the list wins.
        for (boolean dimensional : new boolean[] { false, true }) {
            for (Rules.GroupSize rule : Rules.GROUP_SIZES.get()) {
                if ((rule.dimension() != null) == dimensional
                    && Rules.matches(rule.entity(), type)
                    && Rules.matches(rule.dimension(), dimension)
                    && rule.biome().matches(biome)) {
                    result = rule;
                }
            }
        }
        return result;
    }

    /** True when an add rule or a group-size rule covers this mob here. */
    static boolean placesGroups(EntityType<?> type, Identifier dimension, Holder<Biome> biome) {
        return isAdded(type, dimension, biome) || groupRule(type, dimension, biome) != null;
    }

    /**
     * Places up to {@code count} copies of the leader at random spots around it, within
     * a radius growing with the count and a limited number of attempts. Spots must pass
     * the spawn rules and position checks, and no player may be close by.
     */
    private static void placeGroup(ServerLevel level, Mob leader, int count) {
        if (count <= 0) return;
        EntityType<?> type = leader.getType();
        RandomSource random = leader.getRandom();
        BlockPos origin = leader.blockPosition();
        // The radius grows with the count. For example, 9 copies give radius 7, a 15 by 15 square.
        int radius = 4 + (int) Math.ceil(Math.sqrt(count));
        int placed = 0;
        // Four attempts per copy, capped. For example, 10 copies get 40 attempts and 100 copies
        // get 256.
        int attempts = Math.min(count * 4, MAX_PLACEMENT_ATTEMPTS);
        for (int attempt = 0; attempt < attempts && placed < count; attempt++) {
            int x = origin.getX() + random.nextInt(2 * radius + 1) - radius;
            int z = origin.getZ() + random.nextInt(2 * radius + 1) - radius;
            BlockPos pos = standingSpot(level, type, x, origin.getY(), z, random);
            if (pos == null) continue;
            // No copy is placed within 24 blocks of a player.
            if (level.getNearestPlayer(x + 0.5, pos.getY(), z + 0.5, 24.0, false) != null) continue;
            // A type that does not create a Mob will not on later attempts either, so placement
            // stops.
            if (!(type.create(level, EntitySpawnReason.NATURAL) instanceof Mob mob)) return;
            mob.snapTo(x + 0.5, pos.getY(), z + 0.5, random.nextFloat() * 360.0F, 0.0F);
            if (!EventHooks.checkSpawnPosition(mob, level, EntitySpawnReason.NATURAL)) {
                // The rejected copy was never added to the level, so it is discarded before the
                // next attempt.
                mob.discard();
                continue;
            }
            EventHooks.finalizeMobSpawn(
                mob, level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null
            );
            // Finalizing fires FinalizeSpawnEvent, which may cancel the copy, including through
            // onFinalizeSpawn. A cancelled copy does not count as placed.
            if (!mob.isSpawnCancelled()) {
                level.addFreshEntityWithPassengers(mob);
                placed++;
            }
        }
    }

    private static final int MAX_PLACEMENT_ATTEMPTS = 256;

    /** The nearest valid foot position in a short column around the given height, or null. */
    private static @Nullable BlockPos standingSpot(
        ServerLevel level, EntityType<?> type, int x, int y, int z, RandomSource random
    ) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i <= 8; i++) {
            // Offsets go 0, +1, -1, +2, -2 up to -4, checking the nine heights nearest the origin
            // first.
            int dy = (i + 1) / 2 * (i % 2 == 1 ? 1 : -1);
            pos.set(x, y + dy, z);
            // Unloaded or out-of-world spots are skipped rather than loaded.
            if (!level.isInWorldBounds(pos) || !level.isLoaded(pos)) continue;
            if (!SpawnPlacements.isSpawnPositionOk(type, level, pos)
                || !SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, random)) continue;
            if (!level.noCollision(type.getSpawnAABB(x + 0.5, pos.getY(), z + 0.5))) continue;
            return pos.immutable();
        }
        return null;
    }

    /** Allows a natural spawn whose vanilla conditions fail but that an add rule ignoring spawn conditions forces. */
    public static void onSpawnPlacementCheck(MobSpawnEvent.SpawnPlacementCheck event) {
        // Only failed checks that no other listener has decided are overridden.
        if (event.getDefaultResult()) return;
        if (event.getResult() != MobSpawnEvent.SpawnPlacementCheck.Result.DEFAULT) return;
        // Natural and chunk-generation spawns are the only ones forced.
        if (!isNaturalSpawn(event.getSpawnType())) return;
        if (ignoresSpawnRules(event.getEntityType(), event.getLevel(), event.getPos())) {
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED);
        }
    }

    /** Decides the position check of a natural spawn forced by a rule by spawn obstruction alone. */
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (event.getResult() != MobSpawnEvent.PositionCheck.Result.DEFAULT) return;
        if (!isNaturalSpawn(event.getSpawnType())) return;
        Mob mob = event.getEntity();
        if (ignoresSpawnRules(mob.getType(), event.getLevel(), mob.blockPosition())) {
            // A forced spawn skips the vanilla position rules, and only spawn obstruction decides
            // the result.
            event.setResult(mob.checkSpawnObstruction(event.getLevel())
                ? MobSpawnEvent.PositionCheck.Result.SUCCEED
                : MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    /**
     * Applies remove rules to natural, chunk-generation, event and patrol spawns. Rules
     * keeping a fraction of the mob only thin out event and patrol spawns; mobs that an
     * add rule puts here are never cancelled. Rules are read from this mob's own biome
     * and dimension.
     */
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        EntitySpawnReason reason = event.getSpawnType();
        boolean rolls = reason == EntitySpawnReason.EVENT || reason == EntitySpawnReason.PATROL;
        boolean generating = reason == EntitySpawnReason.CHUNK_GENERATION;
        // Other spawn reasons are never touched by remove rules.
        if (!rolls && !generating && reason != EntitySpawnReason.NATURAL) return;
        EntityType<?> type = event.getEntity().getType();
        ServerLevelAccessor level = event.getLevel();
        Identifier dimension = level.getLevel().dimension().identifier();
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        Holder<Biome> biome = null;
        double keep = 1.0;
        boolean matched = false;
        for (Rules.RemoveSpawn rule : Rules.REMOVE_SPAWNS.get()) {
            if (!Rules.matches(rule.entity(), type) || !Rules.matches(rule.dimension(), dimension)) continue;
            // Fractional rules only thin event and patrol spawns. Natural and generated spawns
            // already draw from lists whose weights those rules reduced, so here only full
            // removals apply to them.
            if (rule.keep() > 0.0 && !rolls) continue;
            // Chunk-generation spawns are only checked against dimension-scoped rules.
            if (generating && rule.dimension() == null) continue;
            if (biome == null) biome = level.getBiome(pos);
            if (!rule.biome().matches(biome)) continue;
            // Fractions multiply. For example, keep 0.5 and keep 0.4 leave a 0.2 chance to
            // survive.
            keep *= rule.keep();
            matched = true;
        }
        // Biome is only null when nothing matched, and that case returns before isAdded reads it.
        if (!matched || isAdded(type, dimension, biome)) return;
        // nextDouble is below 1.0, so keep 1.0 never cancels and keep 0 or less always does.
        if (keep <= 0.0 || event.getEntity().getRandom().nextDouble() >= keep) {
            event.setSpawnCancelled(true);
        }
    }

    /** True when this biome has an add rule for the entity, in the given dimension. */
    private static boolean isAdded(EntityType<?> type, Identifier dimension, Holder<Biome> biome) {
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.entity() == type
                && Rules.matches(rule.dimension(), dimension)
                && rule.biome().matches(biome)) return true;
        }
        return false;
    }

    private static boolean isNaturalSpawn(EntitySpawnReason reason) {
        return reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION;
    }

    /** True when some add rule ignoring spawn conditions covers this entity type in this dimension and biome. */
    private static boolean ignoresSpawnRules(EntityType<?> type, ServerLevelAccessor level, BlockPos pos) {
        // Dimension and biome are looked up only once a rule for this type needs them.
        Identifier dimension = null;
        Holder<Biome> biome = null;
        for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
            if (rule.useSpawnRules() || rule.entity() != type) continue;
            if (dimension == null) dimension = level.getLevel().dimension().identifier();
            if (!Rules.matches(rule.dimension(), dimension)) continue;
            if (biome == null) biome = level.getBiome(pos);
            if (rule.biome().matches(biome)) return true;
        }
        return false;
    }

    /** Applies a remove rule inside a spawn list being rebuilt. */
    private static void reduce(WeightedList.Builder<MobSpawnSettings.SpawnerData> spawner, Rules.RemoveSpawn rule) {
        Predicate<Weighted<MobSpawnSettings.SpawnerData>> isTarget = entry -> Rules.matches(
            rule.entity(),
            entry.value().type()
        );
        // Matches are collected before removal so they can be re-added with reduced weights.
        var matched = spawner.getList().stream().filter(isTarget).toList();
        spawner.removeIf(isTarget);
        for (var entry : matched) {
            var reduced = reduced(entry, rule);
            if (reduced != null) spawner.add(reduced.value(), reduced.weight());
        }
    }

    /** Replaces the group size of every entry a size rule targets. */
    private static void resize(WeightedList.Builder<MobSpawnSettings.SpawnerData> spawner, Rules.GroupSize rule) {
        Predicate<Weighted<MobSpawnSettings.SpawnerData>> isTarget = entry -> Rules.matches(
            rule.entity(),
            entry.value().type()
        );
        var matched = spawner.getList().stream().filter(isTarget).toList();
        spawner.removeIf(isTarget);
        for (var entry : matched) {
            spawner.add(resized(entry.value(), rule), entry.weight());
        }
    }

    private static MobSpawnSettings.SpawnerData resized(MobSpawnSettings.SpawnerData data, Rules.GroupSize rule) {
        return new MobSpawnSettings.SpawnerData(data.type(), UniformInt.of(rule.min(), rule.max()));
    }

    /** A reduced copy of the entry, or null when the rule removes the mob outright. */
    private static @Nullable Weighted<MobSpawnSettings.SpawnerData> reduced(
        Weighted<MobSpawnSettings.SpawnerData> entry,
        Rules.RemoveSpawn rule
    ) {
        // A keep of zero or below removes the entry outright.
        if (rule.keep() <= 0.0) return null;
        // Rounded, with a floor of 1 so a kept mob never drops out of the list. For example,
        // weight 10 with keep 0.04 gives 1, and weight 100 with keep 0.25 gives 25.
        int weight = Math.max(1, (int) Math.round(entry.weight() * rule.keep()));
        return new Weighted<>(entry.value(), weight);
    }

    private static MobSpawnSettings.SpawnerData spawnerData(Rules.AddSpawn rule) {
        return new MobSpawnSettings.SpawnerData(rule.entity(), UniformInt.of(rule.min(), rule.max()));
    }
}
