// Stand-in for Minecraft's ServerLevelAccessor: a server level as spawning code sees it.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();

    /** Adds the entity and its passengers (the stand-in's entities carry none). */
    void addFreshEntityWithPassengers(Entity entity);
}
