// Stand-in for NeoForge's SpawnClusterSizeEvent: posted when natural spawning asks how many of a mob may spawn in one chunk pass; listeners change the size.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;

public class SpawnClusterSizeEvent extends LivingEvent {
    private final Mob mob;
    private int size;

    public SpawnClusterSizeEvent(Mob mob, int size) {
        super(mob);
        this.mob = mob;
        this.size = size;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
