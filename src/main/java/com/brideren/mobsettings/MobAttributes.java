package com.brideren.mobsettings;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Applies the attributeOverrides config to mobs as they join a world.
 *
 * <p>Each override is applied as an attribute modifier holding the offset
 * from the current base value. The modifiers are removed and re-applied every
 * time the mob joins, so they follow changes to the config.
 */
public final class MobAttributes {

    /** Dimension the mob first spawned in. Persisted on the entity. */
    private static final String SPAWN_DIMENSION = "mobsettings:spawn_dimension";

    /** Set on the entity while it carries at least one override modifier. */
    private static final String OVERRIDDEN = "mobsettings:overridden";

    /**
     * One ID for every override modifier. Removing by this ID strips this mod's modifier from any
     * attribute and leaves other modifiers alone.
     */
    private static final Identifier MODIFIER_ID =
            Identifier.fromNamespaceAndPath("mobsettings", "override");

    private MobAttributes() {
    }

    /**
     * Brings the entity's override modifiers in line with the current config.
     *
     * <p>When several overrides match, only the most specific one applies:
     * targeted over wildcard, then for one dimension over every dimension.
     */
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Attributes exist only on living entities, and only the server side applies them.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof LivingEntity living)) {
            return;
        }
        CompoundTag persisted = living.getPersistentData();
        // A missing tag marks a first join. Mobs saved before the tag existed also take this
        // branch, and are recorded in the dimension they load in.
        boolean firstSpawn = !persisted.contains(SPAWN_DIMENSION);
        if (firstSpawn) {
            persisted.putString(SPAWN_DIMENSION, living.level().dimension().identifier().toString());
        }
        // The "" fallback is never used, since the tag was written just above if it was missing.
        String spawnDimension = persisted.getStringOr(SPAWN_DIMENSION, "");

        // Pass 0 is the widest override; later passes overwrite it, so the most
        // specific matching override ends up in the map.
        Map<Holder<Attribute>, Double> desired = new LinkedHashMap<>();
        // Overrides whose specificity() falls outside 0 to 7 are never applied.
        for (int specificity = 0; specificity < 8; specificity++) {
            for (Rules.AttributeOverride override : Rules.ATTRIBUTE_OVERRIDES.get()) {
                // A null dimension matches every dimension. A set one is compared with the
                // recorded spawn dimension, not the current one.
                if (specificity(override) != specificity
                        || !Rules.matchesMob(override.entity(), living.getType())
                        || (override.dimension() != null && !override.dimension().toString().equals(spawnDimension))) {
                    continue;
                }
                AttributeInstance instance = living.getAttribute(override.attribute());
                // An override never adds an attribute the mob lacks.
                if (instance == null) {
                    continue;
                }
                // sanitizeValue clamps the value to the attribute's range.
                desired.put(override.attribute(),
                        override.attribute().value().sanitizeValue(override.value()));
            }
        }

        // The flag avoids walking every registered attribute for mobs that never got a modifier.
        if (persisted.contains(OVERRIDDEN)) {
            // Remove any existing override modifier before re-applying.
            for (Holder<Attribute> holder : BuiltInRegistries.ATTRIBUTE.listElements().toList()) {
                AttributeInstance instance = living.getAttribute(holder);
                if (instance != null) {
                    instance.removeModifier(MODIFIER_ID);
                }
            }
            persisted.remove(OVERRIDDEN);
        }

        boolean raisedMaxHealth = false;
        for (var entry : desired.entrySet()) {
            AttributeInstance instance = living.getAttribute(entry.getKey());
            // Removal above leaves the base value untouched, so the offset targets it. For
            // example, base 20 with an override of 40 adds 20. instance is never null, because
            // desired holds only attributes the mob has.
            double delta = entry.getValue() - instance.getBaseValue();
            // An override equal to the base adds no modifier, and OVERRIDDEN stays cleared.
            if (delta != 0) {
                instance.addPermanentModifier(new AttributeModifier(
                        MODIFIER_ID, delta, AttributeModifier.Operation.ADD_VALUE));
                persisted.putBoolean(OVERRIDDEN, true);
                if (entry.getKey().value() == Attributes.MAX_HEALTH.value()) {
                    // Set for any nonzero max-health change, lower as well as higher.
                    raisedMaxHealth = true;
                }
            }
        }

        // A changed max health leaves the mob at its old current health;
        // freshly spawned mobs should start full. Reloaded mobs keep their
        // current health.
        if (raisedMaxHealth && firstSpawn && !event.loadedFromDisk()) {
            living.setHealth(living.getMaxHealth());
        }
    }

    /** Higher values mean more specific rules. */
    private static int specificity(Rules.AttributeOverride override) {
        // Entity specificity is doubled so it outranks the dimension bit. Entity level 1 for every
        // dimension scores 2, beating level 0 for one dimension, which scores 1.
        return override.entity().specificity() * 2
                + (override.dimension() != null ? 1 : 0);
    }
}
