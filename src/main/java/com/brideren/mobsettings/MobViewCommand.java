package com.brideren.mobsettings;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Sends mob variants to the client's inspect screen and handles the edits it sends back: saving an
 * addSpawns line or applying equipment to a live mob.
 */
public final class MobViewCommand {
    /** Range in blocks within which an equipment edit may be applied to the live mob. */
    private static final double APPLY_RANGE = 64.0;

    private MobViewCommand() {}

    /** The viewing player, or null when the inspect screen is turned off or the player's client
     *  lacks the screen's channel. */
    @Nullable
    static ServerPlayer screenViewer(CommandSourceStack source) {
        // The config switch is checked first, so a disabled screen never looks at the connection.
        if (!MSConfig.EXPERIMENTAL_INSPECT_SCREEN.get()) return null;
        // Only players whose client registered the ViewData channel get the screen; everyone else
        // falls back to null.
        return source.getPlayer() instanceof ServerPlayer player
            && player.connection.hasChannel(MobNetwork.ViewData.TYPE) ? player : null;
    }

    /** Sends a live mob's current save data to the viewer's screen as a single variant. */
    static void viewLive(ServerPlayer viewer, LivingEntity mob, List<Component> overview) {
        CompoundTag nbt = save(mob);
        // Index -1 ties the variant to no addSpawns line.
        List<MobNetwork.ViewVariant> variants = List.of(new MobNetwork.ViewVariant("Live", "", -1, nbt));
        Identifier dimension = mob.level().dimension().identifier();
        // The entity's network id is sent so a later apply edit can find the same mob with
        // getEntity.
        PacketDistributor.sendToPlayer(viewer, new MobNetwork.ViewData(true, id(mob.getType()), mob.getId(),
            dimension.toString(), variants, InspectInfo.build(viewer.level().getServer(), mob.getType(),
            dimension, overview)));
    }

    /**
     * A spawnable type: the plain mob first (nothing applied), then one variant per addSpawns line
     * that targets this type, each with the line's template applied. Returns false when the type
     * cannot be created as a mob.
     */
    static boolean viewSpawn(ServerPlayer viewer, EntityType<?> type, List<Component> overview) {
        ServerLevel level = viewer.level();
        // A null result or a non-Mob entity fails the instanceof test and returns false.
        if (!(type.create(level, EntitySpawnReason.LOAD) instanceof Mob plain)) return false;
        List<MobNetwork.ViewVariant> variants = new ArrayList<>();
        variants.add(new MobNetwork.ViewVariant("No addSpawns line", "", -1, save(plain)));
        // The plain mob is only needed for its save data.
        plain.discard();

        // Raw strings, so i matches the config position that save() later compares against.
        List<? extends String> lines = MSConfig.ADD_SPAWNS.getRaw();
        for (int i = 0; i < lines.size(); i++) {
            // Lines that don't parse or target another type are skipped, but i still counts them,
            // keeping the line numbers aligned with the config.
            Rules.AddSpawn rule = Rules.ADD_SPAWNS.parse(lines.get(i));
            // A fresh mob per line keeps one template from leaking into the next variant.
            if (rule == null || rule.entity() != type
                || !(type.create(level, EntitySpawnReason.LOAD) instanceof Mob mob)) continue;
            // With no template, or template data that doesn't resolve, the variant is the plain
            // mob.
            CompoundTag data = rule.template() == null ? null : rule.template().data(level.registryAccess());
            // Merge the template onto the mob's save data and load the result back into the mob.
            if (data != null) load(mob, save(mob).merge(data));
            variants.add(new MobNetwork.ViewVariant("addSpawns line " + (i + 1), lines.get(i), i, save(mob)));
            mob.discard();
        }
        Identifier dimension = level.dimension().identifier();
        PacketDistributor.sendToPlayer(viewer, new MobNetwork.ViewData(false, id(type), -1,
            dimension.toString(), variants, InspectInfo.build(viewer.level().getServer(), type, dimension,
            overview)));
        return true;
    }

    /**
     * A {@link MobNetwork.ViewEdit} from the screen: validate everything, do what was asked, and reply
     * what happened. Refused with a message when the screen is turned off, the sender isn't an
     * operator, or edits come too fast.
     */
    static void handleEdit(MobNetwork.ViewEdit edit, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer viewer)) return;
        // The config switch is checked before operator permission, so the message names the first
        // reason.
        String refused = !MSConfig.EXPERIMENTAL_INSPECT_SCREEN.get()
            ? "The inspect screen is turned off on this server."
            : !Commands.LEVEL_GAMEMASTERS.check(viewer.permissions()) ? "Only operators can edit mobs." : null;
        if (refused != null) {
            context.reply(new MobNetwork.ViewEditResult(edit.apply(), false, refused, edit.index(), edit.line()));
            return;
        }
        // Rate limiting is consulted only after both checks pass.
        if (!MobNetwork.tryUse(viewer)) {
            context.reply(new MobNetwork.ViewEditResult(edit.apply(), false,
                "Too fast, try again in a moment.", edit.index(), edit.line()));
            return;
        }
        context.reply(edit.apply() ? apply(viewer, edit) : save(viewer, edit));
    }

    /** Write the validated line into addSpawns: replace the line the screen read, or append. */
    private static MobNetwork.ViewEditResult save(ServerPlayer viewer, MobNetwork.ViewEdit edit) {
        // The line is parsed again here; what the screen sends is not taken as already valid.
        Rules.AddSpawn rule = Rules.ADD_SPAWNS.parse(edit.line());
        if (rule == null) return failed(edit, "That isn't a valid addSpawns line.");
        // A template that doesn't resolve against this server's registries is refused before
        // anything is written.
        if (rule.template() != null && rule.template().data(viewer.registryAccess()) == null)
            return failed(edit, "The line's equipment isn't valid on this server.");

        // Edited as a copy, then written back whole through set().
        List<String> lines = new ArrayList<>(MSConfig.ADD_SPAWNS.getRaw());
        int index = edit.index();
        // A non-negative index replaces that line; a negative one appends.
        if (index >= 0) {
            // The screen sends the line it read; if the config changed since, refuse rather than
            // replace the wrong line.
            if (index >= lines.size() || !lines.get(index).equals(edit.expected()))
                return failed(edit, "addSpawns line " + (index + 1) + " changed since the screen opened. Open it again.");
            lines.set(index, edit.line());
        } else {
            // Only exact duplicates are refused, and only when appending.
            if (lines.contains(edit.line()))
                return failed(edit, "That line is already in addSpawns.");
            lines.add(edit.line());
            index = lines.size() - 1;
        }
        // Set, then written to the config file, then the lookup cache cleared so spawn summaries
        // see the new line.
        MSConfig.ADD_SPAWNS.set(lines);
        MSConfig.SPEC.save();
        MobLookups.clearCache();
        LogUtils.getLogger().info("{} saved addSpawns line {}: {}", viewer.getPlainTextName(), index + 1, edit.line());
        // The reply carries the final index so the screen can target this line next time.
        return new MobNetwork.ViewEditResult(false, true, "Saved as addSpawns line " + (index + 1), index,
            edit.line());
    }

    /** Put the edit's equipment onto the live mob and keep it from despawning. */
    private static MobNetwork.ViewEditResult apply(ServerPlayer viewer, MobNetwork.ViewEdit edit) {
        // Only the viewer's own level is searched for the network id.
        Entity raw = viewer.level().getEntity(edit.networkId());
        // Players are never edited, even though they are living entities.
        if (!(raw instanceof LivingEntity mob) || raw instanceof ServerPlayer || !raw.isAlive())
            return failed(edit, "The mob is gone.");
        // Squared distances skip the square root; 64 blocks compares against 4096.
        if (raw.distanceToSqr(viewer) > APPLY_RANGE * APPLY_RANGE)
            return failed(edit, "The mob is too far away.");

        // Every slot is validated before any is set, so a refused edit changes nothing.
        Map<EquipmentSlot, ItemStack> stacks = new EnumMap<>(EquipmentSlot.class);
        for (Map.Entry<String, CompoundTag> slot : edit.equipment().entrySet()) {
            EquipmentSlot parsed;
            try {
                // byName throws IllegalArgumentException for an unknown name, which is turned into
                // a refusal.
                parsed = EquipmentSlot.byName(slot.getKey());
            } catch (IllegalArgumentException e) {
                return failed(edit, "Unknown slot " + slot.getKey());
            }
            // An empty tag means clearing the slot and is allowed even for a slot the mob can't
            // use.
            if (!mob.canUseSlot(parsed) && !slot.getValue().isEmpty())
                return failed(edit, "This mob has no " + slot.getKey() + " slot.");
            // An empty tag becomes ItemStack.EMPTY; a parse failure becomes null and is refused
            // below.
            ItemStack stack = slot.getValue().isEmpty() ? ItemStack.EMPTY : ItemStack.CODEC.parse(viewer.registryAccess()
                .createSerializationContext(NbtOps.INSTANCE), slot.getValue()).result().orElse(null);
            if (stack == null)
                return failed(edit, "The " + slot.getKey() + " item isn't valid on this server.");
            stacks.put(parsed, stack);
        }
        // Reached only when every slot passed, so the edit is all or nothing.
        stacks.forEach(mob::setItemSlot);
        // Keep the edited mob from despawning.
        if (mob instanceof Mob looked) looked.setPersistenceRequired();
        return new MobNetwork.ViewEditResult(true, true, "Applied to the mob (it won't despawn now)", -1, "");
    }

    /**
     * Echoes the edit's mode, index and line so the screen can match the result to its request.
     */
    private static MobNetwork.ViewEditResult failed(MobNetwork.ViewEdit edit, String message) {
        return new MobNetwork.ViewEditResult(edit.apply(), false, message, edit.index(), edit.line());
    }

    private static String id(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
    }

    // ===== Save/load through TagValueOutput/TagValueInput =====

    /** Receives problems reported while saving or loading entities. */
    private static final Logger LOGGER = LogUtils.getLogger();

    private static CompoundTag save(Entity entity) {
        // Try-with-resources closes the collector, which was given LOGGER for reporting, once the
        // save ends.
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(entity.problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, entity.registryAccess());
            // Saved without the type id; the type travels separately in ViewData.
            entity.saveWithoutId(output);
            return output.buildResult();
        }
    }

    private static void load(Entity entity, CompoundTag tag) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(entity.problemPath(), LOGGER)) {
            // Used to load merged template data back into a freshly created mob.
            entity.load(TagValueInput.create(reporter, entity.registryAccess(), tag));
        }
    }
}
