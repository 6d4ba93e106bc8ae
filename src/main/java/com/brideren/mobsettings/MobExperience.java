package com.brideren.mobsettings;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Scales mob experience at death from the parsed modifiers — the most specific
 * matching rule wins. The fractional remainder of the scaled amount is rolled
 * for one extra point, so the multiplier holds on average.
 */
public final class MobExperience {
    private MobExperience() {
    }

    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        LivingEntity entity = event.getEntity();
        Identifier dimension = entity.level().dimension().identifier();

        Rules.ExperienceModifier best = null;
        int bestSpecificity = -1;
        for (Rules.ExperienceModifier rule : Rules.EXPERIENCE_MODIFIERS.get()) {
            if (!Rules.matchesMob(rule.entity(), entity.getType()) || !Rules.matches(rule.dimension(), dimension)) {
                continue;
            }
            // Same scoring as damage: entity specificity doubled plus one for a dimension. On ties
            // the earlier rule wins.
            int specificity = rule.entity().specificity() * 2 + (rule.dimension() != null ? 1 : 0);
            if (specificity > bestSpecificity) {
                best = rule;
                bestSpecificity = specificity;
            }
        }
        if (best == null) {
            return;
        }

        // Example: 5 points times 1.5 is 7.5, so 7 are dropped plus 1 more half the time,
        // averaging 7.5.
        double scaled = event.getDroppedExperience() * best.multiplier();
        int whole = (int) scaled;
        event.setDroppedExperience(whole + (entity.getRandom().nextDouble() < scaled - whole ? 1 : 0));
    }
}
