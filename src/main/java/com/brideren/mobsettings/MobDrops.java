package com.brideren.mobsettings;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Adjusts a mob's drops at death, server-side: first the {@code removeDrops},
 * each removing matching drops by chance, then the {@code extraDrops},
 * optionally with a looting bonus. Extra drops require a player kill only when
 * the config asks for it.
 */
public final class MobDrops {
    private MobDrops() {
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) {
            return; // players' drops are left alone
        }
        EntityType<?> type = entity.getType();
        Identifier dimension = entity.level().dimension().identifier();

        // Removals run before the player-kill check and before extras are added, so they apply to
        // every death and never remove an extra drop.
        for (Rules.RemoveDrop rule : Rules.REMOVE_DROPS.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                // A null item matches every drop. The item test runs first, so the chance is
                // rolled once per matching drop only; chance 1.0 always removes, and 0 never does.
                event.getDrops().removeIf(drop -> (rule.item() == null || drop.getItem().is(rule.item()))
                        && entity.getRandom().nextDouble() < rule.chance());
            }
        }

        // Only the extra drops depend on the killer. Removals above have already run.
        if (MSConfig.DROP_ONLY_ON_PLAYER_KILL.get() && !(event.getSource().getEntity() instanceof Player)) {
            return;
        }

        for (Rules.ExtraDrop rule : Rules.EXTRA_DROPS.get()) {
            if (!Rules.matchesMob(rule.entity(), type) || !Rules.matches(rule.dimension(), dimension)) {
                continue;
            }
            // Rolled once per rule, not once per item in the count.
            if (entity.getRandom().nextDouble() >= rule.chance()) {
                continue;
            }

            // Template items keep their components; plain rules drop the bare item.
            ItemStack stack = rule.template() == null
                    ? new ItemStack(rule.item())
                    : rule.template().create(entity.level().registryAccess());
            if (stack == null) {
                continue; // template could not be resolved
            }
            // Example: count 3 with looting on and a Looting III killer yields 3 to 6 items. A
            // count of zero or less adds nothing.
            int count = rule.count() + (rule.looting() ? lootingBonus(event) : 0);
            // Split the count into stacks of at most the item's max stack size.
            while (count > 0) {
                int size = Math.min(count, stack.getMaxStackSize());
                if (size <= 0) {
                    break; // a zero max stack size would loop forever
                }
                event.getDrops().add(new ItemEntity(entity.level(), entity.getX(), entity.getY(), entity.getZ(),
                        stack.copyWithCount(size)));
                count -= size;
            }
        }
    }

    /** Looting bonus: a uniform roll from 0 to the killer's looting level. */
    private static int lootingBonus(LivingDropsEvent event) {
        // The bonus is 0 when the source has no living entity.
        if (!(event.getSource().getEntity() instanceof LivingEntity killer)) {
            return 0;
        }
        LivingEntity entity = event.getEntity();
        Holder<Enchantment> looting = entity.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.LOOTING);
        // nextInt(level + 1) gives 0 to level inclusive, so level 0 always gives 0.
        return entity.getRandom().nextInt(EnchantmentHelper.getEnchantmentLevel(looting, killer) + 1);
    }
}
