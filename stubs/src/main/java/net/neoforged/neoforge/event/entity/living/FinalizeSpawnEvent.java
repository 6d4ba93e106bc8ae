// Stand-in for NeoForge's FinalizeSpawnEvent: posted before a mob is finalized and added; setSpawnCancelled stops the spawn, cancelling skips finalizeSpawn.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

import org.jspecify.annotations.Nullable;

/**
 * Difficulty and spawn data are final here with no setters, unlike NeoForge, where listeners may
 * replace both.
 */
public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    private final EntitySpawnReason spawnType;
    private final DifficultyInstance difficulty;
    private final @Nullable SpawnGroupData spawnData;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z,
            DifficultyInstance difficulty, EntitySpawnReason spawnType, @Nullable SpawnGroupData spawnData) {
        super(mob, level, x, y, z);
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public EntitySpawnReason getSpawnType() {
        return spawnType;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public @Nullable SpawnGroupData getSpawnData() {
        return spawnData;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
