// Stand-in for Minecraft's SpawnPlacementTypes: standing on solid ground, or anywhere.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    /** Solid ground below, and room for the entity in the two blocks from the position up. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> !level.isEmptyBlock(pos.below())
            && level.isEmptyBlock(pos) && level.isEmptyBlock(pos.above());
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
}
