/*
 * Assembles what the inspector shows for one entity type from the current rule caches. It lists
 * the mob's spawn entries from MobLookups, each tagged with the spawn rules that alter it, and its
 * looked-up drops, each with the combined chance that removal rules take it away, followed by
 * extra drops from rules. It also lists every config line in the rule lists that covers the mob,
 * with its load state. The overview components are passed through untouched.
 */
package com.brideren.mobsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;

/**
 * Server work for the inspector: the spawn, drop and rule sections for one mob.
 */
final class InspectInfo {
    private InspectInfo() {}

    /** Builds the inspector view for the mob in the given dimension. */
    static MobNetwork.ViewInfo build(
            MinecraftServer server, EntityType<?> type, Identifier dimension, List<Component> overview) {
        // Spawn rows ignore the given dimension because each spawn entry carries its own, while
        // drops and drop rules are filtered by the given dimension.
        return new MobNetwork.ViewInfo(overview, spawns(server, type), drops(server, type, dimension),
                rules(type));
    }

    private static List<MobNetwork.SpawnRow> spawns(MinecraftServer server, EntityType<?> type) {
        List<MobNetwork.SpawnRow> rows = new ArrayList<>();
        for (MobLookups.Spawn spawn : MobLookups.spawns(server, type)) {
            List<String> tags = new ArrayList<>();
            // Add-spawn rules compare the entity by identity, so only rules naming this exact type
            // count. The break keeps "added" to a single tag however many rules match.
            for (Rules.AddSpawn rule : Rules.ADD_SPAWNS.get()) {
                if (rule.entity() == type && Rules.matches(rule.dimension(), spawn.dimension())
                        && rule.biome().matches(spawn.biome())) {
                    tags.add("added");
                    break;
                }
            }
            // There is no break here, so each matching removal rule adds its own tag: keeps of 0.5
            // and 0.25 give "reduced to 50%, reduced to 25%".
            for (Rules.RemoveSpawn rule : Rules.REMOVE_SPAWNS.get()) {
                if (Rules.matches(rule.entity(), type) && Rules.matches(rule.dimension(), spawn.dimension())
                        && rule.biome().matches(spawn.biome())) {
                    tags.add("reduced to " + CommandText.number(rule.keep() * 100D) + "%");
                }
            }
            // As with additions, one "group resized" tag is shown however many group-size rules
            // match.
            for (Rules.GroupSize rule : Rules.GROUP_SIZES.get()) {
                if (Rules.matches(rule.entity(), type) && Rules.matches(rule.dimension(), spawn.dimension())
                        && rule.biome().matches(spawn.biome())) {
                    tags.add("group resized");
                    break;
                }
            }
            // With no matching rules the tag text is an empty string.
            rows.add(new MobNetwork.SpawnRow(spawn.dimension().toString(), spawn.biomeId(), spawn.weight(),
                    spawn.data().count().minInclusive(), spawn.data().count().maxInclusive(), String.join(", ", tags)));
        }
        return rows;
    }

    private static List<MobNetwork.DropRow> drops(MinecraftServer server, EntityType<?> type, Identifier dimension) {
        List<MobNetwork.DropRow> rows = new ArrayList<>();
        // Removal rules are filtered once because the dimension is the same for every drop.
        List<Rules.RemoveDrop> removes = Rules.REMOVE_DROPS.get().stream()
                .filter(r -> Rules.matchesMob(r.entity(), type) && Rules.matches(r.dimension(), dimension))
                .toList();
        for (Identifier item : MobLookups.drops(server, type)) {
            // Independent rules compound: the item survives each with probability (1 - chance).
            double kept = 1;
            boolean covered = false;
            for (Rules.RemoveDrop rule : removes) {
                // A rule with a null item covers every drop. Otherwise it covers only the drop
                // whose registry key equals this item.
                if (rule.item() != null && !BuiltInRegistries.ITEM.getKey(rule.item()).equals(item)) {
                    continue;
                }
                // With chances of 0.5 and 0.2, kept becomes 0.5 × 0.8 = 0.4, and the row shows 60%
                // removed.
                kept *= 1 - rule.chance();
                covered = true;
            }
            // -1 marks a drop no rule touches, unlike a covering rule with chance 0, which gives
            // 0.
            int removed = covered ? (int) Math.round((1 - kept) * 100D) : -1;
            rows.add(new MobNetwork.DropRow(item.toString(), removed, false, ""));
        }
        // Extra drops are appended after the looked-up drops with removed -1 and the extra flag
        // set, and text such as "2x (50.0% chance)".
        for (Rules.ExtraDrop rule : Rules.EXTRA_DROPS.get()) {
            if (Rules.matchesMob(rule.entity(), type) && Rules.matches(rule.dimension(), dimension)) {
                rows.add(new MobNetwork.DropRow(BuiltInRegistries.ITEM.getKey(rule.item()).toString(), -1, true,
                        rule.count() + "x" + CommandText.chance(rule.chance())
                                + (rule.looting() ? ", more with Looting" : "")));
            }
        }
        return rows;
    }

    /** Every config line, across the rule lists, that covers the mob. */
    private static List<MobNetwork.RuleRow> rules(EntityType<?> type) {
        List<MobNetwork.RuleRow> rows = new ArrayList<>();
        // The id is only used to find unparsable lines by substring. A search for
        // "minecraft:zombie" therefore also lists broken lines that mention
        // "minecraft:zombie_villager".
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        // Only the spawn lists pass restart = true, so only they can get the restart states.
        add(rows, Rules.ADD_SPAWNS, true, id, r -> r.entity() == type);
        add(rows, Rules.REMOVE_SPAWNS, true, id, r -> Rules.matches(r.entity(), type));
        add(rows, Rules.GROUP_SIZES, true, id, r -> Rules.matches(r.entity(), type));
        add(rows, Rules.LIGHT_SPAWN_RESTRICTIONS, false, id, r -> Rules.matches(r.entity(), type));
        add(rows, Rules.REMOVE_DROPS, false, id, r -> Rules.matchesMob(r.entity(), type));
        add(rows, Rules.EXTRA_DROPS, false, id, r -> Rules.matchesMob(r.entity(), type));
        add(rows, Rules.ATTRIBUTE_OVERRIDES, false, id, r -> Rules.matchesMob(r.entity(), type));
        add(rows, Rules.DAMAGE_MODIFIERS, false, id, r -> Rules.matchesMob(r.entity(), type));
        add(rows, Rules.EXPERIENCE_MODIFIERS, false, id, r -> Rules.matchesMob(r.entity(), type));
        add(rows, Rules.DESPAWN_RANGES, false, id, r -> Rules.matchesMob(r.entity(), type));
        return rows;
    }

    /**
     * The saved list comes from getRaw and the loaded list from get. The row index is the line's
     * position in the saved list, and blank lines still take up an index even though they are
     * skipped.
     */
    private static <T> void add(List<MobNetwork.RuleRow> rows, Rules.Cache<T> cache, boolean restart,
            String id, Predicate<T> covers) {
        List<? extends String> saved = cache.config().getRaw();
        List<? extends String> loaded = cache.config().get();
        for (int i = 0; i < saved.size(); i++) {
            String line = saved.get(i);
            if (line.isBlank()) {
                continue;
            }
            T rule = cache.parse(line);
            if (rule == null) {
                // Lines that don't parse are still listed when they mention the mob.
                if (line.contains(id)) {
                    rows.add(new MobNetwork.RuleRow(cache.key(), i, line, MobNetwork.INVALID));
                }
                continue;
            }
            if (!covers.test(rule)) {
                continue;
            }
            // Saved but not in the loaded list is pending a restart; otherwise, and always when
            // restart is false, the line is active.
            int state = restart && !loaded.contains(line) ? MobNetwork.PENDING_RESTART : MobNetwork.ACTIVE;
            rows.add(new MobNetwork.RuleRow(cache.key(), i, line, state));
        }
        // Lists that don't need a restart stop here, so they never get removed-pending-restart
        // rows.
        if (!restart) {
            return;
        }
        // Loaded lines that are no longer saved are still in effect and are listed separately.
        for (String line : loaded) {
            if (saved.contains(line)) {
                continue;
            }
            // Loaded lines that no longer parse are skipped here without a row.
            T rule = cache.parse(line);
            if (rule != null && covers.test(rule)) {
                // Index -1 because the line has no position in the saved list.
                rows.add(new MobNetwork.RuleRow(cache.key(), -1, line, MobNetwork.REMOVED_PENDING_RESTART));
            }
        }
    }
}
