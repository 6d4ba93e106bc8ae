// Stand-in for Minecraft's ItemEnchantments: the enchantment levels on an item stack, by enchantment id.
package net.minecraft.world.item.enchantment;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public record ItemEnchantments(Map<Identifier, Integer> levels) {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /** 0 for an enchantment the stack doesn't carry (or one without a registry key). */
    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantment.unwrapKey().map(key -> levels.getOrDefault(key.identifier(), 0)).orElse(0);
    }
}
