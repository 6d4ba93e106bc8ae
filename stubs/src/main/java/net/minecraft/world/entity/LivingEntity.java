// Stand-in for Minecraft's LivingEntity: an entity with attributes, health and equipment slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * Builds attribute instances from the type's registered supplier when constructed, and saves only
 * health, attributes and equipment. The game's living entities also save absorption, effects, hurt
 * and death times and brain memories.
 */
public class LivingEntity extends Entity {
    // Keyed by the attribute itself, so any holder of the same attribute finds its instance.
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float yBodyRot;
    public float yHeadRot;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        if (DefaultAttributes.hasSupplier(type)) {
            AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
            for (Holder<Attribute> holder : supplier.attributes()) {
                // The change callback does nothing here; in the game the attribute map uses it to
                // mark attributes dirty for syncing to clients.
                AttributeInstance instance = new AttributeInstance(holder, changed -> { });
                instance.setBaseValue(supplier.getBaseValue(holder));
                attributes.put(holder.value(), instance);
            }
        }
        this.health = getMaxHealth();
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    /** A lowered maximum takes health down, once the change is over (the game does it on the next tick). */
    public float getHealth() {
        return Math.min(health, getMaxHealth());
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    public float getMaxHealth() {
        AttributeInstance instance = getAttribute(Attributes.MAX_HEALTH);
        return (float) (instance != null ? instance.getValue() : Attributes.MAX_HEALTH.value().getDefaultValue());
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Hands and the four armor slots; body armor and saddles only on kinds that override this. */
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND || slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value()) + "");
            entry.put("base", DoubleTag.valueOf(instance.getBaseValue()));
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getModifiers()) {
                CompoundTag saved = new CompoundTag();
                saved.putString("id", modifier.id().toString());
                saved.put("amount", DoubleTag.valueOf(modifier.amount()));
                saved.putString("operation", modifier.operation().getSerializedName());
                modifiers.add(saved);
            }
            entry.put("modifiers", modifiers);
            list.add(entry);
        }
        output.putTag("attributes", list);
        ValueOutput gear = output.child("equipment");
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) {
                gear.store(slot.getName(), ItemStack.CODEC, stack);
            }
        });
        if (gear.isEmpty()) {
            output.discard("equipment");
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        // Attributes first, so the saved health is clamped to the loaded maximum; saved modifiers replace
        // those of the same id.
        for (Tag tag : input.getTag("attributes").orElse(null) instanceof ListTag list ? list : new ListTag()) {
            CompoundTag entry = tag instanceof CompoundTag compound ? compound : new CompoundTag();
            Identifier id = Identifier.tryParse(entry.getString("id").orElse(""));
            AttributeInstance instance = id == null ? null
                    : BuiltInRegistries.ATTRIBUTE.get(id).map(this::getAttribute).orElse(null);
            if (instance == null) {
                continue;
            }
            if (entry.get("base") != null) {
                instance.setBaseValue(number(entry.get("base")));
            }
            for (Tag modifierTag : entry.get("modifiers") instanceof ListTag list ? list : new ListTag()) {
                CompoundTag saved = modifierTag instanceof CompoundTag compound ? compound : new CompoundTag();
                Identifier modifierId = Identifier.tryParse(saved.getString("id").orElse(""));
                String operation = saved.getString("operation").orElse("");
                for (AttributeModifier.Operation op : AttributeModifier.Operation.values()) {
                    if (modifierId != null && op.getSerializedName().equals(operation)) {
                        instance.removeModifier(modifierId);
                        instance.addPermanentModifier(new AttributeModifier(modifierId,
                                number(saved.get("amount")), op));
                    }
                }
            }
        }
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        // The saved equipment replaces all of it; a slot left out is emptied.
        ValueInput gear = input.childOrEmpty("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, gear.read(slot.getName(), ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }
}
