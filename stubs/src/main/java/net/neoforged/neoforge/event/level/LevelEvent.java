// Stand-in for NeoForge's LevelEvent: the base of events about one level, with PotentialSpawns.
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.Weighted;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LevelEvent extends Event {
    private final LevelAccessor level;

    protected LevelEvent(LevelAccessor level) {
        this.level = level;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    /**
     * Posted when natural spawning picks from the spawn list of one category at a place; listeners add
     * and remove entries. Cancelling leaves nothing to spawn.
     */
    public static class PotentialSpawns extends LevelEvent implements ICancellableEvent {
        private final MobCategory mobCategory;
        private final BlockPos pos;
        private final List<Weighted<MobSpawnSettings.SpawnerData>> list;
        private final List<Weighted<MobSpawnSettings.SpawnerData>> view;

        public PotentialSpawns(LevelAccessor level, MobCategory category, BlockPos pos,
                WeightedList<MobSpawnSettings.SpawnerData> oldList) {
            super(level);
            this.mobCategory = category;
            this.pos = pos;
            this.list = new ArrayList<>(oldList.unwrap());
            this.view = Collections.unmodifiableList(list);
        }

        public MobCategory getMobCategory() {
            return mobCategory;
        }

        public BlockPos getPos() {
            return pos;
        }

        public List<Weighted<MobSpawnSettings.SpawnerData>> getSpawnerDataList() {
            return view;
        }

        public void addSpawnerData(Weighted<MobSpawnSettings.SpawnerData> data) {
            list.add(data);
        }

        public boolean removeSpawnerData(Weighted<MobSpawnSettings.SpawnerData> data) {
            return list.remove(data);
        }
    }
}
