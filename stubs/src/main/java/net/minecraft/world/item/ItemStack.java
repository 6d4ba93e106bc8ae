// Stand-in for Minecraft's ItemStack: an item, a count and the stack's data components (kept as NBT by id).
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * The count is a final field with no setters, so a stack never changes once built, unlike the
 * game's mutable stacks. Components are kept as saved NBT by id and checked against their codecs
 * only when decoded, not held as typed values.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new CompoundTag());

    // {id:"minecraft:stone", count:1, components:{"minecraft:damage":3, "!minecraft:food":{}}}; decoding refuses
    // air, unknown items, counts outside 1..99 and components that aren't registered or that their codec rejects.
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ItemStack.decode(ops, input).map(stack -> Pair.of(stack, ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) {
                return DataResult.error(() -> "Empty ItemStack not allowed");
            }
            Map<T, T> map = new LinkedHashMap<>();
            map.put(ops.createString("id"), ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            map.put(ops.createString("count"), ops.createInt(stack.count));
            if (!stack.components.isEmpty()) {
                map.put(ops.createString("components"), NbtOps.INSTANCE.convertTo(ops, stack.components));
            }
            return DataResult.success(ops.createMap(map));
        }
    };

    private final @Nullable Item item;
    private final int count;
    // Component id (or "!" + id for a removed default) to its saved value.
    private final CompoundTag components;

    public ItemStack(ItemLike item) {
        this(item.asItem(), 1, new CompoundTag());
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1, new CompoundTag());
    }

    private ItemStack(@Nullable Item item, int count, CompoundTag components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    private static <T> DataResult<ItemStack> decode(DynamicOps<T> ops, T input) {
        DataResult<String> idText = ops.get(input, "id").flatMap(ops::getStringValue);
        if (idText.isError()) {
            return DataResult.error(() -> "Missing item id in " + input);
        }
        Identifier id = Identifier.tryParse(idText.getOrThrow());
        Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null) {
            return DataResult.error(() -> "Unknown item id: " + idText.getOrThrow());
        }
        if (item == Items.AIR) {
            return DataResult.error(() -> "Item must not be minecraft:air");
        }
        DataResult<T> countValue = ops.get(input, "count");
        int count = countValue.isSuccess()
                ? ops.getNumberValue(countValue.getOrThrow()).map(Number::intValue).result().orElse(0) : 1;
        if (count < 1 || count > 99) {
            return DataResult.error(() -> "Value " + count + " outside of range [1:99]");
        }
        CompoundTag components = new CompoundTag();
        DataResult<T> componentsValue = ops.get(input, "components");
        if (componentsValue.isSuccess()) {
            DataResult<Stream<Pair<T, T>>> entries = ops.getMapValues(componentsValue.getOrThrow());
            if (entries.isError()) {
                return DataResult.error(() -> "Not a component map: " + componentsValue.getOrThrow());
            }
            for (Pair<T, T> entry : entries.getOrThrow().toList()) {
                String key = ops.getStringValue(entry.getFirst()).result().orElse("");
                boolean removal = key.startsWith("!");
                Identifier typeId = Identifier.tryParse(removal ? key.substring(1) : key);
                DataComponentType<?> type = typeId == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(typeId);
                if (type == null || type.isTransient()) {
                    return DataResult.error(() -> "Unknown data component: " + key);
                }
                if (!removal) {
                    DataResult<?> value = type.codec().parse(ops, entry.getSecond());
                    if (value.isError()) {
                        String message = value.error().map(DataResult.Error::message).orElse("");
                        return DataResult.error(() -> "Invalid value for component " + typeId + ": " + message);
                    }
                }
                components.put((removal ? "!" : "") + typeId, removal ? new CompoundTag()
                        : ops.convertTo(NbtOps.INSTANCE, entry.getSecond()));
            }
        }
        return DataResult.success(new ItemStack(item, count, components));
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int getMaxStackSize() {
        // A removal entry such as "!minecraft:max_stack_size" is never looked at, so the item
        // default still applies. In the game, removing this component drops the stack size to 1,
        // and removing max_damage (next method) makes it 0.
        return components.getInt("minecraft:max_stack_size").orElse(getItem().getDefaultMaxStackSize());
    }

    public int getMaxDamage() {
        return components.getInt("minecraft:max_damage").orElse(getItem().getDefaultMaxDamage());
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public ItemStack copyWithCount(int count) {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components.copy());
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) {
            return true;
        }
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return a.count == b.count && a.item == b.item && a.components.equals(b.components);
    }

    /** The enchantments component: {"minecraft:looting": 3, ...}. */
    public ItemEnchantments getEnchantments() {
        CompoundTag saved = components.getCompound("minecraft:enchantments").orElse(null);
        if (saved == null) {
            return ItemEnchantments.EMPTY;
        }
        Map<Identifier, Integer> levels = new LinkedHashMap<>();
        for (String key : saved.keySet()) {
            Identifier id = Identifier.tryParse(key);
            if (id != null) {
                saved.getInt(key).ifPresent(level -> levels.put(id, level));
            }
        }
        return new ItemEnchantments(levels);
    }

    /** The custom_name component (text or {text:...}), else the item's name. */
    public Component getHoverName() {
        // Only a plain string or a compound's text field is read, and the item_name component is
        // ignored. The game parses the whole text component and falls back to item_name before the
        // item's own name.
        Tag name = components.get("minecraft:custom_name");
        String text = name instanceof StringTag string ? string.value()
                : name instanceof CompoundTag compound ? compound.getString("text").orElse(null) : null;
        return text != null ? Component.literal(text) : getItem().getName();
    }

    /** The name, the enchantments, the unbreakable line and (advanced) the item id. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // The game's tooltip also shows lore, attribute modifiers and, in advanced mode,
        // durability and the component count; none of those appear here.
        List<Component> lines = new ArrayList<>();
        if (isEmpty()) {
            return lines;
        }
        lines.add(getHoverName());
        getEnchantments().levels().forEach((id, level) -> lines.add(
                Component.translatable("enchantment." + id.getNamespace() + "." + id.getPath())
                        .append(" ").append(Component.translatable("enchantment.level." + level))
                        .withStyle(ChatFormatting.GRAY)));
        if (components.contains("minecraft:unbreakable")) {
            lines.add(Component.translatable("item.unbreakable").withStyle(ChatFormatting.GRAY));
        }
        if (flag.isAdvanced()) {
            lines.add(Component.literal(BuiltInRegistries.ITEM.getKey(getItem()).toString())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem() + (components.isEmpty() ? "" : components.toString());
    }
}
