// Stand-in for Minecraft's EntitySpawnReason: why an entity is being created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    CHUNK_GENERATION,
    SPAWNER,
    EVENT,
    SPAWN_ITEM_USE,
    COMMAND,
    PATROL,
    LOAD,
    DIMENSION_TRAVEL
}
