// Stand-in for NeoForge's EventHooks: the spawn hooks that post NeoForge's spawn events and apply their results.
package net.neoforged.neoforge.event;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jspecify.annotations.Nullable;

public final class EventHooks {
    /** Posts SpawnPlacementCheck with the vanilla placement result and returns the result after the listeners. */
    public static boolean checkSpawnPlacements(EntityType<?> type, ServerLevelAccessor level, EntitySpawnReason reason,
            BlockPos pos, RandomSource random, boolean defaultResult) {
        return NeoForge.EVENT_BUS.post(new MobSpawnEvent.SpawnPlacementCheck(type, level, reason, pos, defaultResult))
                .getPlacementCheckResult();
    }

    /** Posts PositionCheck; on DEFAULT the mob's own spawn rules and obstruction check decide. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, EntitySpawnReason reason) {
        MobSpawnEvent.PositionCheck event = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, reason));
        if (event.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT) {
            return mob.checkSpawnRules(level, reason) && mob.checkSpawnObstruction(level);
        }
        return event.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED;
    }

    /**
     * Posts FinalizeSpawnEvent, marks the mob spawn-cancelled when a listener said so, and finalizes the
     * mob unless the event was cancelled.
     */
    public static @Nullable SpawnGroupData finalizeMobSpawn(Mob mob, ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData spawnData) {
        FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(
                new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(), mob.getZ(), difficulty, reason, spawnData));
        mob.setSpawnCancelled(event.isSpawnCancelled());
        if (event.isCanceled()) {
            return event.getSpawnData();
        }
        return mob.finalizeSpawn(level, event.getDifficulty(), event.getSpawnType(), event.getSpawnData());
    }

    /** Posts PotentialSpawns for one category's list at a place and returns the list the listeners left. */
    public static WeightedList<MobSpawnSettings.SpawnerData> getPotentialSpawns(LevelAccessor level, MobCategory category,
            BlockPos pos, WeightedList<MobSpawnSettings.SpawnerData> oldList) {
        LevelEvent.PotentialSpawns event = NeoForge.EVENT_BUS.post(new LevelEvent.PotentialSpawns(level, category, pos, oldList));
        if (event.isCanceled()) {
            return WeightedList.of();
        }
        return WeightedList.of(event.getSpawnerDataList());
    }
}
