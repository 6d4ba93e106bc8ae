// Stand-in for Minecraft's DamageSource: the kind of damage with the entity that dealt it and the one that caused it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final String msgId;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    /** e.g. ("mob", zombie, zombie), ("arrow", arrow, skeleton), ("fall", null, null). */
    public DamageSource(String msgId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.msgId = msgId;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public String getMsgId() {
        return msgId;
    }

    /** The entity responsible: the killer or attacker. */
    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    /** The entity that hit, e.g. the arrow. */
    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + msgId + ")";
    }
}
