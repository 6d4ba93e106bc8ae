// Stand-in for NeoForge's MobDespawnEvent: posted on a mob's despawn check; ALLOW despawns it, DENY keeps it, DEFAULT leaves the vanilla check.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ServerLevelAccessor;

public class MobDespawnEvent extends MobSpawnEvent {
    private Result result = Result.DEFAULT;

    public MobDespawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob, level, mob.getX(), mob.getY(), mob.getZ());
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public enum Result {
        ALLOW,
        DEFAULT,
        DENY
    }
}
