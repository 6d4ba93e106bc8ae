// Stand-in for Minecraft's MobSpawnSettings: a biome's weighted natural spawn lists, one per mob category.
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.util.random.WeightedList;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    public static final MobSpawnSettings EMPTY = new Builder().build();

    private final Map<MobCategory, WeightedList<SpawnerData>> spawners;

    MobSpawnSettings(Map<MobCategory, WeightedList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedList<SpawnerData> getMobsToSpawn(MobCategory category) {
        WeightedList<SpawnerData> list = spawners.get(category);
        return list == null ? WeightedList.of() : list;
    }

    /** The categories this settings object keeps a list for (every category). */
    public Set<MobCategory> getSpawnerTypes() {
        return spawners.keySet();
    }

    /** One spawn entry: the mob and the size range of its group. */
    public record SpawnerData(EntityType<?> type, UniformInt count) {
    }

    public static class Builder {
        protected final Map<MobCategory, WeightedList.Builder<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

        public Builder() {
            for (MobCategory category : MobCategory.values()) {
                spawners.put(category, WeightedList.builder());
            }
        }

        public Builder addSpawn(MobCategory category, int weight, SpawnerData data) {
            spawners.get(category).add(data, weight);
            return this;
        }

        public MobSpawnSettings build() {
            Map<MobCategory, WeightedList<SpawnerData>> built = new EnumMap<>(MobCategory.class);
            spawners.forEach((category, list) -> built.put(category, list.build()));
            return new MobSpawnSettings(built);
        }
    }
}
