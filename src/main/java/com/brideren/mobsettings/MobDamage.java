package com.brideren.mobsettings;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.jspecify.annotations.Nullable;

/**
 * Rewrites incoming damage from the parsed damage modifiers, server-side. The
 * hurt mob's {@code taken} factor and the attacker's {@code dealt} factor (when
 * the attacker is a modified mob) multiply; the most specific matching rule
 * for each side wins on its own.
 */
public final class MobDamage {
    private MobDamage() {
    }

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Client copies return early, so the modifiers are applied once, on the server.
        if (victim.level().isClientSide()) {
            return;
        }
        Identifier dimension = victim.level().dimension().identifier();
        double factor = 1.0;

        // The two sides multiply, e.g. taken 0.5 on the victim and dealt 3.0 on the attacker give
        // 1.5 times the damage.
        Double taken = narrowest(victim.getType(), dimension, true);
        if (taken != null) {
            factor *= taken;
        }

        if (event.getSource().getEntity() instanceof LivingEntity attacker) {
            Double dealt = narrowest(attacker.getType(), dimension, false);
            if (dealt != null) {
                factor *= dealt;
            }
        }

        // At exactly 1.0 the amount is left untouched rather than round-tripped through double and
        // float.
        if (factor != 1.0) {
            event.setAmount((float) (event.getAmount() * factor));
        }
    }

    /**
     * Rules that leave this side null are skipped, so a dealt-only rule never hides a broader
     * taken rule. Entity specificity counts double and a dimension adds one: entity specificity 1
     * with a dimension scores 3, and specificity 2 without one scores 4.
     */
    private static @Nullable Double narrowest(EntityType<?> type, Identifier dimension, boolean taken) {
        Double best = null;
        int bestSpecificity = -1;
        for (Rules.DamageModifier rule : Rules.DAMAGE_MODIFIERS.get()) {
            Double value = taken ? rule.taken() : rule.dealt();
            if (value == null
                    || !Rules.matchesMob(rule.entity(), type)
                    || !Rules.matches(rule.dimension(), dimension)) {
                continue;
            }
            int specificity = rule.entity().specificity() * 2 + (rule.dimension() != null ? 1 : 0);
            // The comparison is strict, so on equal specificity the earlier rule in the list wins.
            if (specificity > bestSpecificity) {
                best = value;
                bestSpecificity = specificity;
            }
        }
        return best;
    }
}
