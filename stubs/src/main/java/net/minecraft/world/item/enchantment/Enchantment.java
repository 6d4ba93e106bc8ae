// Stand-in for Minecraft's Enchantment: a data-driven enchantment, its name, top level and the slots it works from.
package net.minecraft.world.item.enchantment;

import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;

public record Enchantment(Component description, int maxLevel, Set<EquipmentSlot> slots) {
}
