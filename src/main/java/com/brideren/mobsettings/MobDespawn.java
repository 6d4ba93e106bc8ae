package com.brideren.mobsettings;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.MobDespawnEvent;

/**
 * Allows or denies vanilla despawn checks from the configured despawn ranges:
 * a mob within range of the nearest player is kept, one outside the range (or
 * with no player around) is allowed to despawn. Persistent mobs are left alone.
 */
public final class MobDespawn {
    private MobDespawn() {
    }

    public static void onMobDespawn(MobDespawnEvent event) {
        Mob mob = event.getEntity();
        // Persistent mobs are left alone.
        if (mob.isPersistenceRequired() || mob.requiresCustomPersistence()) {
            return;
        }
        Identifier dimension = mob.level().dimension().identifier();

        // The most specific matching rule wins for this mob, matching the
        // damage/experience resolution; a dimension makes a rule more specific.
        Rules.DespawnRange match = null;
        for (Rules.DespawnRange rule : Rules.DESPAWN_RANGES.get()) {
            if (Rules.matchesMob(rule.entity(), mob.getType()) && Rules.matches(rule.dimension(), dimension)) {
                // The comparison is strict, so on equal specificity the earlier rule in the list
                // keeps the match.
                if (match == null || specificity(rule) > specificity(match)) {
                    match = rule;
                }
            }
        }
        // Without a matching rule no result is set, so the vanilla despawn decision stands.
        if (match == null) {
            return;
        }

        // A negative distance means no limit, so this is the nearest player anywhere in the level.
        Player nearest = mob.level().getNearestPlayer(mob, -1);
        // The range is inclusive. With no player in the level the mob is allowed to despawn.
        boolean withinRange = nearest != null && nearest.distanceTo(mob) <= match.range();
        event.setResult(withinRange ? MobDespawnEvent.Result.DENY : MobDespawnEvent.Result.ALLOW);
    }

    /**
     * Entity specificity 1 with a dimension scores 3, and specificity 2 without one scores 4.
     */
    private static int specificity(Rules.DespawnRange rule) {
        return rule.entity().specificity() * 2 + (rule.dimension() != null ? 1 : 0);
    }
}
