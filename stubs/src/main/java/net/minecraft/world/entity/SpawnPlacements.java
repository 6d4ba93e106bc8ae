// Stand-in for Minecraft's SpawnPlacements: each entity type's spawn placement and spawn rule.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.event.EventHooks;

public class SpawnPlacements {
    private static final Map<EntityType<?>, Data> DATA_BY_TYPE = new ConcurrentHashMap<>();

    /** How the host registers a type's placement and rule (what NeoForge's RegisterSpawnPlacementsEvent does). */
    public static <T extends Entity> void register(EntityType<T> type, SpawnPlacementType placement,
            SpawnPredicate<T> predicate) {
        if (DATA_BY_TYPE.putIfAbsent(type, new Data(placement, predicate)) != null) {
            throw new IllegalStateException("Duplicate spawn placement for " + type);
        }
    }

    /** A type without a registered placement may spawn anywhere. */
    public static boolean isSpawnPositionOk(EntityType<?> type, LevelReader level, BlockPos pos) {
        Data data = DATA_BY_TYPE.get(type);
        return data == null || data.placement().isSpawnPositionOk(level, pos, type);
    }

    /** The type's rule (true without one), then MobSpawnEvent.SpawnPlacementCheck through NeoForge. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> boolean checkSpawnRules(EntityType<T> type, ServerLevelAccessor level,
            EntitySpawnReason reason, BlockPos pos, RandomSource random) {
        Data data = DATA_BY_TYPE.get(type);
        boolean vanillaResult = data == null
                || ((SpawnPredicate<T>) data.predicate()).test(type, level, reason, pos, random);
        return EventHooks.checkSpawnPlacements(type, level, reason, pos, random, vanillaResult);
    }

    @FunctionalInterface
    public interface SpawnPredicate<T extends Entity> {
        boolean test(EntityType<T> type, ServerLevelAccessor level, EntitySpawnReason reason, BlockPos pos,
                RandomSource random);
    }

    private record Data(SpawnPlacementType placement, SpawnPredicate<?> predicate) {
    }
}
