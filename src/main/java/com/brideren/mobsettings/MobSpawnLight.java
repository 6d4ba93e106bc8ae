/*
 * Runs on finalize spawn for natural and chunk-generation spawns only, and walks the light
 * restrictions in config order. A restriction applies when it matches the mob type, the dimension
 * and the biome at the block containing the spawn point. The first applicable restriction whose
 * range excludes the maximum local raw brightness there cancels the spawn and stops the walk.
 */
package com.brideren.mobsettings;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Cancels natural and chunk-generation spawns whose local max brightness falls outside a
 * matching light restriction.
 */
public final class MobSpawnLight {

    private MobSpawnLight() {}

    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        EntitySpawnReason reason = event.getSpawnType();
        if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
            return;
        }
        Identifier dimension = event.getLevel().getLevel().dimension().identifier();
        BlockPos pos = BlockPos.containing(event.getX(), event.getY(), event.getZ());
        for (Rules.LightRestriction restriction : Rules.LIGHT_SPAWN_RESTRICTIONS.get()) {
            if (Rules.matchesMob(restriction.entity(), event.getEntity().getType())
                    && Rules.matches(restriction.dimension(), dimension)
                    && restriction.biome().matches(event.getLevel().getBiome(pos))) {
                int light = event.getLevel().getMaxLocalRawBrightness(pos);
                // Both bounds are inclusive, so with min 0 and max 7, light 7 spawns and light 8
                // is cancelled.
                if (light < restriction.min() || light > restriction.max()) {
                    event.setSpawnCancelled(true);
                    return;
                }
            }
        }
    }
}
