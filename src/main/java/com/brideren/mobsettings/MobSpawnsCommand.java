package com.brideren.mobsettings;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.Weighted;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /mobsettings spawns ...} — which biomes spawn a mob and how, what spawns at the current
 *  position, and {@code /mobsettings drops ...} — what a mob can drop. */
public final class MobSpawnsCommand {
    /** Biomes shown per page. */
    private static final int PAGE_SIZE = 8;

    private MobSpawnsCommand() {}

    /** The {@code /mobsettings spawns} and {@code /mobsettings drops} subtrees. */
    public static void register(RegisterCommandsEvent event) {
        // Brigadier merges this literal with any other root literal of the same name, so these
        // subtrees sit beside the other mobsettings subcommands instead of replacing them.
        event.getDispatcher().register(Commands.literal("mobsettings")
            .then(Commands.literal("spawns")
                .requires(MobSettingsCommand::isOp)
                .then(Commands.literal("here")
                    .executes(MobSpawnsCommand::here))
                // /mobsettings spawns <entity>                             -> the current
                //     dimension
                // /mobsettings spawns <entity> all                         -> every dimension
                // /mobsettings spawns <entity> all [page]
                // /mobsettings spawns <entity> <dimension>                 -> one dimension
                // /mobsettings spawns <entity> <dimension> [page]
                .then(Commands.argument("entity", ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                    .executes(context -> entity(context, List.of(context.getSource().getLevel()),
                        context.getSource().getLevel().dimension().identifier().toString(), 1))
                    .then(Commands.literal("all")
                        .executes(context -> entity(context, levels(context.getSource()), "all", 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                            .executes(context -> entity(context, levels(context.getSource()), "all",
                                IntegerArgumentType.getInteger(context, "page")))))
                    .then(Commands.argument("dimension", DimensionArgument.dimension())
                        .executes(context -> dimension(context, 1))
                        .then(Commands.argument("page", IntegerArgumentType.integer(1))
                            .executes(context -> dimension(context, IntegerArgumentType.getInteger(context, "page")))))))
            .then(Commands.literal("drops")
                .requires(MobSettingsCommand::isOp)
                .then(Commands.argument("entity", ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                    .executes(context -> drops(context, context.getSource().getLevel()))
                    .then(Commands.argument("dimension", DimensionArgument.dimension())
                        .executes(context -> drops(context, DimensionArgument.getDimension(context, "dimension")))))));
    }

    /** The spawning summary for one entity type across the given levels: a header with a [Drops]
     *  link, the grouped settings on the first page, then one line per biome, paged with
     *  clickable Prev/Next buttons that rerun the command for the same scope. */
    private static int entity(CommandContext<CommandSourceStack> context, List<ServerLevel> levels, String scope, int page)
        throws CommandSyntaxException {
        // Each rerun rebuilds the whole list, so every page reflects the current lookups.
        CommandSourceStack source = context.getSource();
        EntityType<?> type = ResourceArgument.getResource(context, "entity", Registries.ENTITY_TYPE).value();
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        // Spawns are appended level by level in the order given, which fixes both the paging order
        // and the order groups are first seen.
        List<MobLookups.Spawn> spawns = new ArrayList<>();
        for (ServerLevel level : levels) spawns.addAll(MobLookups.spawns(level, type));
        // Only a single level is named; two or more are summed up as "every dimension".
        String where = levels.size() == 1 ? CommandText.shortId(levels.getFirst().dimension().identifier()) : "every dimension";

        // An empty list is a failure, which also guarantees at least one page below.
        if (spawns.isEmpty()) {
            source.sendFailure(Component.literal(CommandText.shortId(entityId) + " doesn't spawn naturally in "
                + where));
            return 0;
        }

        // Ceiling division, e.g. 17 spawns with PAGE_SIZE 8 gives (17 + 7) / 8 = 3 pages.
        int pages = (spawns.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        // An out-of-range page is clamped rather than refused, e.g. page 5 of 3 shows page 3;
        // pages is at least 1 here, so the clamp bounds are ordered.
        int current = Math.clamp(page, 1, pages);
        source.sendSuccess(() -> Component.literal(CommandText.shortId(entityId) + " ("
            + type.getCategory().getName() + ") in " + where + ": " + spawns.size() + (spawns.size() == 1
            ? " biome " : " biomes ")).withStyle(ChatFormatting.GOLD).append(CommandText.link("[Drops]",
            "/mobsettings drops " + entityId)), false);
        // The grouped summary covers every spawn, not just this page, so it is shown only once, on
        // page 1.
        if (current == 1) for (Component line : groups(spawns)) source.sendSuccess(() -> line, false);
        boolean showDimension = levels.size() > 1;
        // Page 3 of 17 spawns is subList(16, 17); the min keeps the last page from running past
        // the end.
        for (MobLookups.Spawn spawn : spawns.subList((current - 1) * PAGE_SIZE,
            Math.min(spawns.size(), current * PAGE_SIZE))) {
            MobSpawnSettings.SpawnerData data = spawn.data();
            // With several levels a biome id can repeat across dimensions, so the dimension is
            // prefixed to tell the entries apart.
            String name = (showDimension ? CommandText.shortId(spawn.dimension()) + " / " : "")
                + CommandText.shortId(spawn.biomeId());
            Component line = Component.literal("  " + name)
                .append(Component.literal("  " + compact(spawn.weight(), data.count().minInclusive(),
                    data.count().maxInclusive(), share(spawn))).withStyle(ChatFormatting.GRAY));
            source.sendSuccess(() -> line, false);
        }
        if (pages > 1) {
            // scope is either "all" or a full dimension id, so the rerun hits the matching branch;
            // the trailing space leaves room for the page number.
            String command = "/mobsettings spawns " + entityId + " " + scope + " ";
            MutableComponent nav = Component.literal("  ");
            // Page 0 or pages + 1 are only built when the button is passed false.
            nav.append(CommandText.pageButton("[◀ Prev]", command + (current - 1), current > 1));
            nav.append(Component.literal("  Page " + current + "/" + pages + "  ").withStyle(ChatFormatting.YELLOW));
            nav.append(CommandText.pageButton("[Next ▶]", command + (current + 1), current < pages));
            source.sendSuccess(() -> nav, false);
        }
        // Returns the number of biome entries across all pages, not just the ones shown.
        return spawns.size();
    }

    /** One spawn entry in the compact shape, shared by the biome lines and the {@code here} lines so
     *  the two read identically. */
    private static String compact(int weight, int min, int max, double share) {
        // The share is rounded to one decimal, e.g. 25.0 becomes "25.0%".
        return "weight " + weight + " · " + min + "–" + max + String.format(" · %.1f%%", share);
    }

    /** Biomes condensed by identical settings (weight, group size and who places the group), each
     *  stated once with how many biomes share it and the range of their category shares. */
    private static List<Component> groups(List<MobLookups.Spawn> spawns) {
        // Insertion order keeps groups in the order their first member appeared in the spawn list.
        Map<String, List<MobLookups.Spawn>> groups = new LinkedHashMap<>();
        for (MobLookups.Spawn spawn : spawns) {
            MobSpawnSettings.SpawnerData data = spawn.data();
            // The key is also the displayed text, so two settings differing only in placer stay
            // apart.
            String key = "weight " + spawn.weight() + ", group " + data.count().minInclusive() + "–"
                + data.count().maxInclusive() + " (" + placer(data, spawn.dimension(), spawn.biome()) + ")";
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(spawn);
        }
        List<Component> lines = new ArrayList<>();
        groups.forEach((key, members) -> {
            // Shares are never negative and every group has at least one member, so both bounds
            // are always replaced.
            double low = Double.MAX_VALUE;
            double high = 0;
            for (MobLookups.Spawn spawn : members) {
                low = Math.min(low, share(spawn));
                high = Math.max(high, share(spawn));
            }
            // A single-member group, or members with exactly equal shares, shows one value instead
            // of a range.
            String shares = low == high ? String.format("%.1f%%", low) : String.format("%.1f–%.1f%%", low, high);
            lines.add(Component.literal("  " + key + ": ").withStyle(ChatFormatting.YELLOW)
                .append(Component.literal(members.size() + (members.size() == 1 ? " biome, " : " biomes, ") + shares
                    + " of category").withStyle(ChatFormatting.GRAY)));
        });
        return lines;
    }

    /**
     * What the mob's loot table drops, plus the drop rules that apply in one dimension. Equipment,
     * picked-up items and heads from charged creepers can drop too, so a [?] note with hover text
     * marks what's missing.
     */
    private static int drops(CommandContext<CommandSourceStack> context, ServerLevel level)
        throws CommandSyntaxException {
        CommandSourceStack source = context.getSource();
        EntityType<?> type = ResourceArgument.getResource(context, "entity", Registries.ENTITY_TYPE).value();
        String entityId = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        Identifier dimension = level.dimension().identifier();
        // Both lookups use the same entity; only the rules depend on the chosen dimension.
        List<Identifier> items = MobLookups.drops(source.getServer(), type);
        List<CommandText.DropRule> rules = CommandText.dropRules(type, dimension);

        // Fails only when both are empty; rules alone still produce output.
        if (items.isEmpty() && rules.isEmpty()) {
            source.sendFailure(Component.literal(CommandText.shortId(entityId) + "'s loot table drops no items and no "
                + "drop rules apply in " + CommandText.shortId(dimension)));
            return 0;
        }

        // Built once and appended to whichever header is sent.
        Component note = Component.literal(" [?]").withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY)
            .withHoverEvent(new HoverEvent.ShowText(Component.literal(
                "Equipment, picked-up items and heads from charged creepers can drop too; they aren't in the loot table."))));
        if (items.isEmpty()) {
            source.sendSuccess(() -> Component.literal(CommandText.shortId(entityId) + "'s loot table drops no items ")
                .withStyle(ChatFormatting.GOLD)
                .append(CommandText.link("[Spawns]", "/mobsettings spawns " + entityId)).append(note), false);
        } else {
            source.sendSuccess(() -> Component.literal(CommandText.shortId(entityId) + " can drop " + items.size()
                + (items.size() == 1 ? " item" : " items") + " from its loot table ").withStyle(ChatFormatting.GOLD)
                .append(CommandText.link("[Spawns]", "/mobsettings spawns " + entityId)).append(note), false);
            for (Identifier item : items) {
                Component line = Component.literal("  " + CommandText.shortId(item)).withStyle(ChatFormatting.GRAY);
                source.sendSuccess(() -> line, false);
            }
        }
        if (!rules.isEmpty()) {
            source.sendSuccess(() -> Component.literal("Drop rules in " + CommandText.shortId(dimension) + ":")
                .withStyle(ChatFormatting.GOLD), false);
            for (CommandText.DropRule rule : rules) {
                Component line = Component.literal("  " + (rule.removes() ? "removed: " : "extra: ") + rule.text())
                    .withStyle(rule.removes() ? ChatFormatting.RED : ChatFormatting.GREEN);
                source.sendSuccess(() -> line, false);
            }
        }
        // The item count, so this is 0 on success when only drop rules apply.
        return items.size();
    }

    /** A single dimension: the same summary, narrowed to one world (and the same paging). */
    private static int dimension(CommandContext<CommandSourceStack> context, int page) throws CommandSyntaxException {
        ServerLevel level = DimensionArgument.getDimension(context, "dimension");
        return entity(context, List.of(level), level.dimension().identifier().toString(), page);
    }

    /** Every dimension on the server, for the cross-world "all" scope. */
    private static List<ServerLevel> levels(CommandSourceStack source) {
        List<ServerLevel> levels = new ArrayList<>();
        // getAllLevels is iterable only, so it is copied into a list for entity().
        source.getServer().getAllLevels().forEach(levels::add);
        return levels;
    }

    /**
     * Everything that can spawn naturally at the source's position, per category (except MISC). The
     * generator's list goes through the same potential-spawns event the server fires, so additions
     * made by event handlers show too.
     */
    private static int here(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerLevel level = source.getLevel();
        // Floors the source's exact position to the block containing it.
        BlockPos pos = BlockPos.containing(source.getPosition());
        Holder<Biome> biome = level.getBiome(pos);
        StructureManager structures = level.structureManager();
        Identifier dimension = level.dimension().identifier();
        List<Component> lines = new ArrayList<>();
        int count = 0;

        // category.getName() heads each block, so categories appear in enum order.
        for (MobCategory category : MobCategory.values()) {
            // MISC is never listed.
            if (category == MobCategory.MISC) continue;
            // The totals below are taken after the event, so shares include anything event
            // handlers added or removed.
            List<Weighted<MobSpawnSettings.SpawnerData>> spawners = EventHooks.getPotentialSpawns(level, category,
                pos, level.getChunkSource().getGenerator().getMobsAt(level, structures, category, pos)).unwrap();
            if (spawners.isEmpty()) continue;

            lines.add(Component.literal(category.getName() + ":").withStyle(ChatFormatting.YELLOW));
            // Each category has its own total, so shares add up within a category, not across
            // them.
            int total = total(spawners);
            for (Weighted<MobSpawnSettings.SpawnerData> spawner : spawners) {
                lines.add(line(spawner.value(), spawner.weight(), total, dimension, biome));
            }
            // Counts entries, not categories; this becomes the command's result.
            count += spawners.size();
        }

        if (count == 0) {
            source.sendFailure(Component.literal("Nothing can spawn naturally at " + pos.toShortString()
                + " in " + name(biome)));
            return 0;
        }
        source.sendSuccess(() -> Component.literal("Spawns at " + pos.toShortString() + " in " + name(biome) + ":")
            .withStyle(ChatFormatting.GOLD), false);
        for (Component line : lines) source.sendSuccess(() -> line, false);
        return count;
    }

    // ===== Shared formatting =====

    /** This entry's weight as a percentage of its category's total weight. */
    private static double share(MobLookups.Spawn spawn) {
        // The max guards a zero total, e.g. weight 10 of total 40 gives 25.0, while a total of 0
        // divides by 1.
        return 100.0 * spawn.weight() / Math.max(1, spawn.total());
    }

    /** Who places this group: Mob Settings (noting when the group reaches past the configured
     *  placement cap) or vanilla (noting when the group is larger than 4). */
    private static String placer(MobSpawnSettings.SpawnerData data, Identifier dimension, Holder<Biome> biome) {
        // When Mob Settings places the group, the configured cap is the limit, e.g. max 8 with
        // limit 4 reads "capped at 4".
        if (MobSpawns.placesGroups(data.type(), dimension, biome)) {
            int limit = MSConfig.MAX_GROUP_PLACEMENT.get();
            return data.count().maxInclusive() > limit ? "placed by Mob Settings, capped at " + limit
                : "placed by Mob Settings";
        }
        return data.count().maxInclusive() > 4 ? "vanilla, usually cut short above 4" : "vanilla";
    }

    /** One mob line: its name, clickable to that mob's spawns, with the placer on hover, then its
     *  weight, group size and share. */
    private static Component line(MobSpawnSettings.SpawnerData data, int weight, int total, Identifier dimension,
            Holder<Biome> biome) {
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(data.type()).toString();
        String command = "/mobsettings spawns " + id;
        Component hover = Component.literal(placer(data, dimension, biome)).append("\nClick: " + command);
        Component name = Component.literal(CommandText.shortId(id))
            .withStyle(style -> style.withColor(ChatFormatting.WHITE).withClickEvent(new ClickEvent.RunCommand(command))
                .withHoverEvent(new HoverEvent.ShowText(hover)));
        // Same zero-total guard as share(), fed from the per-category total computed in here().
        return Component.literal("  ").append(name).append(Component.literal("  "
            + compact(weight, data.count().minInclusive(), data.count().maxInclusive(),
                100.0 * weight / Math.max(1, total))).withStyle(ChatFormatting.GRAY));
    }

    private static int total(List<Weighted<MobSpawnSettings.SpawnerData>> spawners) {
        int total = 0;
        for (Weighted<MobSpawnSettings.SpawnerData> spawner : spawners) total += spawner.weight();
        return total;
    }

    private static String name(Holder<Biome> biome) {
        // A biome holder without a key shows as "unknown".
        return biome.unwrapKey().map(key -> CommandText.shortId(key.identifier())).orElse("unknown");
    }
}
