// Stand-in for Minecraft's LivingEntity: an entity with attributes, health and equipment slots.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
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

public class LivingEntity extends Entity {
    // Keyed by the attribute itself, so any holder of the same attribute finds its instance.
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float yBodyRot;
    public float yHeadRot;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Types without a supplier (which the game would refuse) get no attributes.
        if (DefaultAttributes.hasSupplier(type)) {
            AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
            for (Holder<Attribute> holder : supplier.attributes()) {
                AttributeInstance instance = new AttributeInstance(holder, this::onAttributeUpdated);
                instance.setBaseValue(supplier.getBaseValue(holder));
                attributes.put(holder.value(), instance);
            }
        }
        this.health = getMaxHealth();
    }

    // ----- attributes -----

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    /** Throws for an attribute the entity doesn't have. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Entity " + this + " has no attribute " + attribute.value().getDescriptionId());
        }
        return instance.getValue();
    }

    /** A lowered maximum takes health down with it, as the game does once the attribute changes. */
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute().value() == Attributes.MAX_HEALTH.value() && health > getMaxHealth()) {
            health = getMaxHealth();
        }
    }

    // ----- health -----

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, getMaxHealth());
    }

    /** The max_health attribute's value, or the attribute's default for an entity without it. */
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

    // ----- equipment -----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (stack.isEmpty()) {
            equipment.remove(slot);
        } else {
            equipment.put(slot, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    /** Hands and the four armor slots; body armor and saddles only on entities that take them. */
    public boolean canUseSlot(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND || slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    // ----- saving -----

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putFloat("Health", health);
        ListTag list = new ListTag();
        for (AttributeInstance instance : attributes.values()) {
            Identifier id = BuiltInRegistries.ATTRIBUTE.getKey(instance.getAttribute().value());
            if (id == null) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.putString("id", id.toString());
            entry.putDouble("base", instance.getBaseValue());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.getPermanentModifiers()) {
                CompoundTag saved = new CompoundTag();
                saved.putString("id", modifier.id().toString());
                saved.putDouble("amount", modifier.amount());
                saved.putString("operation", modifier.operation().getSerializedName());
                modifiers.add(saved);
            }
            if (!modifiers.isEmpty()) {
                entry.put("modifiers", modifiers);
            }
            list.add(entry);
        }
        output.putTag("attributes", list);
        ValueOutput gear = output.child("equipment");
        for (Map.Entry<EquipmentSlot, ItemStack> entry : equipment.entrySet()) {
            gear.store(entry.getKey().getName(), ItemStack.CODEC, entry.getValue());
        }
        if (gear.isEmpty()) {
            output.discard("equipment");
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Attributes first, so the saved health is clamped to the loaded maximum.
        input.getTag("attributes").flatMap(Tag::asList).ifPresent(this::loadAttributes);
        setHealth(input.getFloatOr("Health", getMaxHealth()));
        // The saved equipment replaces all of it; a slot left out is emptied.
        ValueInput gear = input.childOrEmpty("equipment");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setItemSlot(slot, gear.read(slot.getName(), ItemStack.CODEC).orElse(ItemStack.EMPTY));
        }
    }

    /** Unknown attributes and ones this entity lacks are skipped; saved modifiers replace those of the same id. */
    private void loadAttributes(ListTag list) {
        for (Tag tag : list) {
            CompoundTag entry = tag.asCompound().orElse(null);
            Identifier id = entry == null ? null : Identifier.tryParse(entry.getStringOr("id", ""));
            AttributeInstance instance = id == null ? null
                    : BuiltInRegistries.ATTRIBUTE.get(id).map(this::getAttribute).orElse(null);
            if (instance == null) {
                continue;
            }
            instance.setBaseValue(entry.getDoubleOr("base", instance.getBaseValue()));
            for (Tag modifierTag : entry.getListOrEmpty("modifiers")) {
                CompoundTag saved = modifierTag.asCompound().orElse(null);
                Identifier modifierId = saved == null ? null : Identifier.tryParse(saved.getStringOr("id", ""));
                if (modifierId == null) {
                    continue;
                }
                AttributeModifier.Operation operation;
                try {
                    operation = AttributeModifier.Operation.byName(saved.getStringOr("operation", ""));
                } catch (IllegalArgumentException e) {
                    continue;
                }
                instance.removeModifier(modifierId);
                instance.addPermanentModifier(new AttributeModifier(modifierId, saved.getDoubleOr("amount", 0.0), operation));
            }
        }
    }
}
