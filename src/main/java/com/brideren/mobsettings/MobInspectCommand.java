/*
 * Registers the operator-only /mobsettings inspect command and turns its target into a list of
 * chat components: a header, category, dimension and, for a live entity, biome, despawn status and
 * attributes, followed by every matching rule. The target comes from one of three places: a ray
 * cast from the player's eyes, an entity selector, or a registry entity type. When the command
 * runs without "chat" and a screen viewer is available, the finished list goes to MobViewCommand.
 * Otherwise each line is sent to chat with link buttons appended, so every line must be built
 * before that choice is made.
 */
package com.brideren.mobsettings;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /mobsettings inspect} — dumps what the mod changes about one entity:
 * live attributes (with their defaults and any matching attribute override),
 * the dimension/biome it stands in and the rules of every list that reach it.
 * The target is the entity under your crosshair (20 blocks, blocks included),
 * any named entity, or an entity type; the NBT button is the fallback for
 * everything the summary does not cover.
 */
public final class MobInspectCommand {
    /**
     * Ray length in blocks for the crosshair lookup; the failure message in inspect and the
     * lookedAt doc repeat 20 as literal text, so they do not follow this value.
     */
    static final double REACH = 20.0;

    private MobInspectCommand() {
    }

    /**
     * The requires check sits on the inspect node, so it gates every branch below it. Every branch
     * under the "chat" literal passes chat=true, which stops the screen viewer from being used;
     * the plain branches pass false.
     */
    public static void register(RegisterCommandsEvent event) {
        // "chat" forces the output to chat instead of the screen viewer.
        event.getDispatcher().register(Commands.literal("mobsettings")
                .then(Commands.literal("inspect")
                        .requires(MobSettingsCommand::isOp)
                        .executes(c -> inspect(c.getSource(), lookedAt(c.getSource()), false))
                        .then(Commands.literal("chat")
                                .executes(c -> inspect(c.getSource(), lookedAt(c.getSource()), true))
                                .then(Commands.literal("type")
                                        .then(Commands.argument("entity",
                                                        ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                                                .executes(c -> inspectType(c.getSource(),
                                                        ResourceArgument.getResource(c, "entity", Registries.ENTITY_TYPE).value(), true))))
                                .then(Commands.argument("target", EntityArgument.entity())
                                        .executes(c -> inspect(c.getSource(), EntityArgument.getEntity(c, "target"), true))))
                        .then(Commands.literal("type")
                                .then(Commands.argument("entity",
                                                ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                                        .executes(c -> inspectType(c.getSource(),
                                                ResourceArgument.getResource(c, "entity", Registries.ENTITY_TYPE).value(), false))))
                        .then(Commands.argument("target", EntityArgument.entity())
                                .executes(c -> inspect(c.getSource(), EntityArgument.getEntity(c, "target"), false)))));
    }

    /** Type inspection: just the config facts — no live entity exists. */
    private static int inspectType(CommandSourceStack source, EntityType<?> type, boolean chat) {
        // With no live entity, the dimension comes from the command source's level, so rules are
        // matched against where the command was run.
        Identifier dimension = source.getLevel().dimension().identifier();
        // The full id is passed to the buttons, while shortId trims it for the header only.
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();

        List<Component> lines = new ArrayList<>();
        lines.add(Component.empty()
                .append(type.getDescription())
                .append(Component.literal(" (" + CommandText.shortId(entityId) + ")"))
                .withStyle(ChatFormatting.GOLD));
        lines.add(info("Category", type.getCategory().getName()));
        lines.add(info("Dimension", CommandText.shortId(dimension)));
        addRules(lines, type, dimension);

        // Setting the viewer to null forces chat output. If viewSpawn returns false, the method
        // falls through and prints to chat instead of returning early, and the command reports 1
        // either way.
        ServerPlayer viewer = chat ? null : MobViewCommand.screenViewer(source);
        if (viewer != null && MobViewCommand.viewSpawn(viewer, type, lines)) {
            return 1;
        }
        // No entity means no UUID, so there is no NBT button.
        lines.add(CommandText.mobButtons(entityId));
        for (Component line : lines) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /** Shared by both inspect modes: the config facts one type has here. */
    private static void addRules(List<Component> lines, EntityType<?> type, Identifier dimension) {
        // Both inspect modes call this after their own lines, so the rules section always comes
        // last, before any buttons.
        List<Component> rules = rules(type, dimension);
        if (!rules.isEmpty()) {
            lines.add(Component.literal("Rules that apply here:").withStyle(ChatFormatting.GOLD));
            lines.addAll(rules);
        } else {
            lines.add(Component.literal("No Mob Settings rules apply to it here.").withStyle(ChatFormatting.GRAY));
        }
    }

    /** The entity under the player's crosshair within 20 blocks, stopping at blocks. */
    static @Nullable Entity lookedAt(CommandSourceStack source) throws CommandSyntaxException {
        // This throws a CommandSyntaxException for non-player sources such as the console, so only
        // the forms that name a target or a type work for them.
        var player = source.getPlayerOrException();
        Vec3 eye = player.getEyePosition();
        // The end point is the eye position plus the unit look vector scaled to REACH, so it lies
        // 20 blocks straight ahead.
        Vec3 end = eye.add(player.getViewVector(1.0f).scale(REACH));
        // The ray clips against block collision shapes and ignores fluids. The end is then pulled
        // back to the hit location, so a mob behind a wall is not picked; on a miss the location
        // is the original end.
        BlockHitResult block = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        end = block.getLocation();
        // Candidate entities are searched in the player's box swept along the shortened ray and
        // widened by one block on every side.
        AABB area = player.getBoundingBox().expandTowards(end.subtract(eye)).inflate(1.0);
        // Spectators and non-pickable entities are skipped. The squared eye-to-end distance caps
        // the search, and the closest hit along the ray is returned, or null if nothing is hit.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, end, area,
                entity -> !entity.isSpectator() && entity.isPickable(), eye.distanceToSqr(end));
        return hit == null ? null : hit.getEntity();
    }

    private static int inspect(CommandSourceStack source, @Nullable Entity entity, boolean chat) {
        // A null entity means the crosshair ray found nothing. The command returns 0, so it counts
        // as failed.
        if (entity == null) {
            source.sendFailure(Component.literal(
                    "Look at a mob within 20 blocks, or name one: /mobsettings inspect <target>"));
            return 0;
        }
        EntityType<?> type = entity.getType();
        Identifier dimension = entity.level().dimension().identifier();
        // The biome is read at the block containing the entity's position. A holder without a
        // registry key shows as "unknown".
        Holder<?> biome = entity.level().getBiome(BlockPos.containing(entity.position()));
        String biomeId = biome.unwrapKey()
                .map(key -> CommandText.shortId(key.identifier())).orElse("unknown");
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();

        List<Component> lines = new ArrayList<>();
        lines.add(Component.empty()
                .append(entity.getDisplayName())
                .append(Component.literal(" (" + CommandText.shortId(entityId) + ")"))
                .withStyle(ChatFormatting.GOLD));
        lines.add(info("Category", type.getCategory().getName()));
        lines.add(info("Dimension", CommandText.shortId(dimension)));
        lines.add(info("Biome", biomeId));
        if (entity instanceof Mob mob) {
            // Persistent mobs are reported first, the same ones MobDespawn ignores. Otherwise
            // removeWhenFarAway is asked with the largest possible distance, so it answers whether
            // the mob would ever despawn at range.
            boolean persistent = mob.isPersistenceRequired() || mob.requiresCustomPersistence();
            lines.add(info("Despawns", persistent ? "no (persistent)"
                    : mob.removeWhenFarAway(Double.MAX_VALUE) ? "yes, when far away" : "no"));
        }
        if (entity instanceof LivingEntity living) {
            lines.add(Component.literal("Attributes:").withStyle(ChatFormatting.GOLD));
            attributes(living, type, dimension, lines);
        }
        addRules(lines, type, dimension);

        // Living, non-player targets open in the screen viewer; everything
        // else goes to chat.
        ServerPlayer viewer = chat ? null : MobViewCommand.screenViewer(source);
        // Only living non-players open in the viewer; players and non-living entities go to chat
        // even when a viewer exists.
        if (viewer != null && entity instanceof LivingEntity living && !(entity instanceof ServerPlayer)) {
            MobViewCommand.viewLive(viewer, living, lines);
            return 1;
        }
        // The NBT button addresses the entity by UUID.
        String command = "/data get entity " + entity.getStringUUID();
        lines.add(CommandText.link("[Show NBT]", command).append(" ")
                .append(CommandText.mobButtons(entityId)));
        for (Component line : lines) {
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    private static Component info(String label, String value) {
        return Component.literal("  " + label + ": ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(value).withStyle(ChatFormatting.WHITE));
    }

    /** Every attribute the entity has, with its default when it differs and the first matching attribute override. */
    private static void attributes(LivingEntity living, EntityType<?> type, Identifier dimension, List<Component> lines) {
        // Defaults exist only for types with a registered supplier; in that case the type is cast
        // so getSupplier accepts it.
        @Nullable AttributeSupplier defaults = DefaultAttributes.hasSupplier(type)
                ? DefaultAttributes.getSupplier(castLiving(type)) : null;
        // Every registered attribute is walked in registry order. Those the entity lacks return a
        // null instance and are skipped, so only attributes it actually has are listed.
        for (Holder.Reference<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.listElements().toList()) {
            AttributeInstance instance = living.getAttribute(attribute);
            if (instance == null) {
                continue;
            }
            double value = instance.getValue();
            var line = Component.literal("  " + attribute.key().identifier().getPath() + ": ")
                    .withStyle(ChatFormatting.GRAY)
                    .append(Component.literal(CommandText.number(value)).withStyle(ChatFormatting.WHITE));
            if (defaults != null && defaults.hasAttribute(attribute)) {
                double base = defaults.getBaseValue(attribute);
                // The current value, modifiers included, is compared with the default base value
                // within a 1e-6 tolerance. For example, 30 against a default of 20 appends
                // "(default 20)", while 20 against 20 appends nothing.
                if (Math.abs(base - value) > 1e-6) {
                    line.append(Component.literal(" (default " + CommandText.number(base) + ")")
                            .withStyle(ChatFormatting.DARK_GRAY));
                }
            }
            // The first override in list order whose attribute, mob and dimension all match is
            // shown, and the break stops at it. It is not ranked by specificity the way damage,
            // experience and despawn rules are.
            for (Rules.AttributeOverride override : Rules.ATTRIBUTE_OVERRIDES.get()) {
                if (override.attribute().is(attribute.key())
                        && Rules.matchesMob(override.entity(), type)
                        && Rules.matches(override.dimension(), dimension)) {
                    line.append(Component.literal(" ← attributeOverrides " + entity(override.entity())
                            + " = " + CommandText.number(override.value())).withStyle(ChatFormatting.AQUA));
                    break;
                }
            }
            lines.add(line);
        }
    }

    /** Unchecked cast; only called with the type of a living entity. */
    private static EntityType<? extends LivingEntity> castLiving(EntityType<?> type) {
        return (EntityType<? extends LivingEntity>) type;
    }

    /** Every rule in every list that matches this type here. */
    private static List<Component> rules(EntityType<?> type, Identifier dimension) {
        List<Component> lines = new ArrayList<>();

        for (Rules.DamageModifier rule : Rules.DAMAGE_MODIFIERS.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                // Each present factor adds text, and the comma appears only when both are set:
                // dealt 1.5 and taken 0.5 give "dealt ×1.5, taken ×0.5", while taken 0.5 alone
                // gives "taken ×0.5".
                String text = (rule.dealt() != null ? "dealt ×" + CommandText.number(rule.dealt()) : "")
                        + (rule.dealt() != null && rule.taken() != null ? ", " : "")
                        + (rule.taken() != null ? "taken ×" + CommandText.number(rule.taken()) : "");
                lines.add(rule("damageModifiers", rule.entity(), text));
            }
        }
        for (Rules.ExperienceModifier rule : Rules.EXPERIENCE_MODIFIERS.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                lines.add(rule("experienceModifiers", rule.entity(), "×" + CommandText.number(rule.multiplier())));
            }
        }
        for (Rules.DespawnRange rule : Rules.DESPAWN_RANGES.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                lines.add(rule("despawnRanges", rule.entity(), CommandText.number(rule.range()) + " blocks"));
            }
        }
        // Remove-drop and extra-drop rules are matched and worded by CommandText.dropRules, which
        // returns the list name, the entity rule and the text for each.
        for (CommandText.DropRule rule : CommandText.dropRules(type, dimension)) {
            lines.add(rule(rule.list(), rule.entity(), rule.text()));
        }
        return lines;
    }

    private static Component rule(String list, Rules.EntityRule entity, String text) {
        return Component.literal("  " + list + " ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal("[" + entity(entity) + "] ").withStyle(ChatFormatting.DARK_GRAY))
                .append(Component.literal(text).withStyle(ChatFormatting.WHITE));
    }

    private static String entity(Rules.EntityRule rule) {
        // Precedence is exact type, then tag (prefixed with #), then namespace wildcard; a rule
        // with none of these prints as the catch-all "*".
        if (rule.type() != null) {
            return BuiltInRegistries.ENTITY_TYPE.getKey(rule.type()).toString();
        }
        if (rule.tag() != null) {
            return "#" + rule.tag().location();
        }
        return rule.namespace() != null ? rule.namespace() + ":*" : "*";
    }
}
