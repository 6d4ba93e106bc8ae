// Stand-in for NeoForge's MobSpawnSettingsBuilder: a biome's spawn lists as mutable per-category builders.
package net.neoforged.neoforge.common.world;

import java.util.Collections;
import java.util.Set;

import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class MobSpawnSettingsBuilder extends MobSpawnSettings.Builder {
    /**
     * Copies only the spawner lists. NeoForge's builder also copies the creature spawn probability
     * and the per-type spawn costs.
     */
    public MobSpawnSettingsBuilder(MobSpawnSettings original) {
        for (MobCategory category : original.getSpawnerTypes()) {
            WeightedList.Builder<MobSpawnSettings.SpawnerData> list = getSpawner(category);
            for (Weighted<MobSpawnSettings.SpawnerData> entry : original.getMobsToSpawn(category).unwrap()) {
                list.add(entry.value(), entry.weight());
            }
        }
    }

    public Set<MobCategory> getSpawnerTypes() {
        return Collections.unmodifiableSet(spawners.keySet());
    }

    public WeightedList.Builder<MobSpawnSettings.SpawnerData> getSpawner(MobCategory category) {
        return spawners.computeIfAbsent(category, c -> WeightedList.builder());
    }

    public MobSpawnSettingsBuilder addSpawn(EntityType<?> type, int weight, int min, int max) {
        getSpawner(type.getCategory()).add(new MobSpawnSettings.SpawnerData(type, UniformInt.of(min, max)), weight);
        return this;
    }
}
