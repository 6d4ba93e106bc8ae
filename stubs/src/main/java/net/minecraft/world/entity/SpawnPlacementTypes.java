// Stand-in for Minecraft's SpawnPlacementTypes: standing on solid ground, or anywhere.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;

public interface SpawnPlacementTypes {
    /** Solid ground below, and room for the entity in the two blocks from the position up. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.isEmptyBlock(pos)
            && !level.isEmptyBlock(BlockPos.containing(pos.getX(), pos.getY() - 1, pos.getZ()))
            && level.isEmptyBlock(BlockPos.containing(pos.getX(), pos.getY() + 1, pos.getZ()));
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
