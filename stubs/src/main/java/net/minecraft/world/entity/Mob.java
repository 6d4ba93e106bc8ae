// Stand-in for Minecraft's Mob: a living entity with persistence, drop chances and NeoForge's spawn cancel flag.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;
    private boolean spawnCancelled;
    // Per slot, only the chances that differ from the default 0.085.
    private CompoundTag dropChances = new CompoundTag();

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /** The stand-in's mobs ride nothing, so nothing else keeps them. */
    public boolean requiresCustomPersistence() {
        return false;
    }

    /** Mobs of a persistent category (animals, misc) don't despawn when far away. */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return !getType().getCategory().isPersistent();
    }

    public boolean checkSpawnRules(LevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    /** True when no block is in the mob's way where it stands. */
    public boolean checkSpawnObstruction(LevelReader level) {
        return level.noCollision(getBoundingBox());
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData spawnGroupData) {
        return spawnGroupData;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }

    public void setSpawnCancelled(boolean spawnCancelled) {
        this.spawnCancelled = spawnCancelled;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        if (!dropChances.isEmpty()) {
            output.putTag("drop_chances", dropChances.copy());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        dropChances = new CompoundTag();
        if (input.getTag("drop_chances").orElse(null) instanceof CompoundTag chances) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                chances.getFloat(slot.getName()).filter(chance -> chance != 0.085F)
                        .ifPresent(chance -> dropChances.putFloat(slot.getName(), chance));
            }
        }
    }
}
