// Stand-in for Minecraft's Mob: a living entity with persistence, drop chances and NeoForge's spawn cancel flag.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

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
    public static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;

    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired;
    private boolean spawnCancelled;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    // ----- persistence -----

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

    // ----- spawning -----

    /** A plain mob may spawn anywhere its placement allows; kinds with own rules override this. */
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

    // ----- drops -----

    public float getDropChance(EquipmentSlot slot) {
        return dropChances.getOrDefault(slot, DEFAULT_EQUIPMENT_DROP_CHANCE);
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    // ----- saving -----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("PersistenceRequired", persistenceRequired);
        // Only the chances that differ from the default are written.
        CompoundTag chances = new CompoundTag();
        dropChances.forEach((slot, chance) -> {
            if (chance != DEFAULT_EQUIPMENT_DROP_CHANCE) {
                chances.putFloat(slot.getName(), chance);
            }
        });
        if (!chances.isEmpty()) {
            output.putTag("drop_chances", chances);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        persistenceRequired = input.getBooleanOr("PersistenceRequired", false);
        dropChances.clear();
        input.getTag("drop_chances").flatMap(tag -> tag.asCompound()).ifPresent(chances -> {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                chances.getFloat(slot.getName()).ifPresent(chance -> dropChances.put(slot, chance));
            }
        });
    }
}
