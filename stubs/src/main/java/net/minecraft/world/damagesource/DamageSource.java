// Stand-in for Minecraft's DamageSource: the damage's kind and direct entity (unread here) and the one responsible.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final @Nullable Entity causingEntity;

    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    /** The killer or attacker. */
    public @Nullable Entity getEntity() {
        return causingEntity;
    }
}
