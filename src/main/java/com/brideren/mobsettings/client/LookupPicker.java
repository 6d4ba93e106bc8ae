/*
 * Supplies entries to the shared picker for four rule lists: extra and removed drops, added and
 * removed spawns. open first shows a mob list that counts, for each mob, the server lookup results
 * and the lines of the counterpart config list. Choosing a mob asks the server for that mob's
 * spawns or drops and shows them next to lines converted from the counterpart list. Requests go
 * through ClientLookups and answer in callbacks, which do nothing once the screen has changed.
 * Each line added to a list must first pass the list's validation, and a map keyed by the line
 * text drops repeats.
 */
package com.brideren.mobsettings.client;

import com.brideren.mobsettings.MSConfig;
import com.brideren.mobsettings.MobNetwork;
import com.brideren.mobsettings.SpawnLines;
import com.brideren.thedragonlib.client.config.EntryPicker;
import com.brideren.thedragonlib.client.config.EntryPickerScreen;
import com.brideren.thedragonlib.client.config.RuleListScreen;
import com.brideren.thedragonlib.client.config.RuleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

import org.jetbrains.annotations.Nullable;

/** Opens on the generic picker. The whole UI is the shared one; this class only supplies the entries,
 *  and every entry is a real rule line. */
final class LookupPicker implements EntryPicker {

    /**
     * ANY stands for every mob, both as a picker id and as a field value. FROM_CONFIG and
     * FROM_SERVER tag candidates so the category filters in show can tell where each came from.
     */
    private static final String ANY = "*";
    private static final String FROM_CONFIG = "config";
    private static final String FROM_SERVER = "server";
    //Default weight, minimum and maximum group size for a spawn copied from config.
    private static final String[] DEFAULT_SPAWN = {"10", "1", "4"};

    /**
     * One of the four keys accepted by forKey; it selects the rule type, the counterpart list and
     * the field layout of built lines.
     */
    private final String key;

    private LookupPicker(String key) {
        this.key = key;
    }

    static @Nullable EntryPicker forKey(String key) {
        // Other keys get no picker.
        return switch (key) {
            case "extraDrops", "removeDrops", "addSpawns", "removeSpawns" ->
                    new LookupPicker(key);
            default -> null;
        };
    }

    private boolean spawns() {
        // True for addSpawns and removeSpawns, false for the two drop lists.
        return this.key.endsWith("Spawns");
    }

    private RuleType type() {
        return MobSettingsRules.TYPES.get(this.key);
    }

    private Component crumb(Component step) {
        return RuleListScreen.crumbs(
                Component.translatable("mobsettings.configuration." + this.key),
                Component.translatable("mobsettings.ui.pick"), step);
    }

    private static Component ui(String path, Object... args) {
        return Component.translatable("mobsettings.ui.lookup." + path, args);
    }

    @Override
    public boolean isAvailable() {
        Minecraft mc = Minecraft.getInstance();
        // Without a player the picker is offered; with one, it needs gamemaster permission.
        return mc.player == null || Commands.LEVEL_GAMEMASTERS.check(mc.player.permissions());
    }

    @Override
    public void open(Screen parent, List<?> current, Consumer<List<String>> add) {
        // When lookups cannot run, the mob list is built from config lines alone and the reason
        // appears in its title.
        Component problem = ClientLookups.unavailable();
        if (problem != null) {
            pickMob(parent, Map.of(), problem, current, add);
            return;
        }
        // A request for ANY returns per-mob counts that fill the mob list.
        ClientLookups.request(spawns(), ANY, result -> {
            if (Minecraft.getInstance().gui.screen() != parent) return; //the screen changed meanwhile
            if (result.statusValue() != MobNetwork.Status.OK) {
                // Any status other than OK shows an empty picker saying lookups are for operators
                // only.
                Minecraft.getInstance().gui.setScreen(new EntryPickerScreen(
                        crumb(ui("pickMobWithProblem", ui("operatorsOnly"))), parent,
                        List.of(), List.of(new EntryPickerScreen.Category(ui("category.all"), candidate -> true)),
                        Set.of(), true, labels(), picked -> {})
                        .withEmptyText(ui("empty.problem", ui("operatorsOnly"))));
                return;
            }
            pickMob(parent, result.counts(), null, current, add);
        });
    }

    private void pickMob(Screen parent, Map<String, Integer> counts, @Nullable Component problem,
                         List<?> current, Consumer<List<String>> add) {
        //Number of configured lines per mob.
        Map<String, Integer> config = new HashMap<>();
        for (EntryPickerScreen.Candidate candidate : fromConfig(ANY)) {
            // The mob field may carry data, so only its id is counted; two zombie lines give
            // "minecraft:zombie" mapped to 2.
            config.merge(SpawnLines.fieldId(type().split(candidate.id())[0]), 1, Integer::sum);
        }
        // Spawn lists take mob options from the SPAWNABLE_ENTITY suggestions, drop lists from all
        // entities.
        Suggestions.Kind kind = spawns() ? Suggestions.Kind.SPAWNABLE_ENTITY : Suggestions.Kind.ENTITY;
        List<EntryPickerScreen.Candidate> entities = new ArrayList<>();
        int allConfig = config.values().stream().mapToInt(Integer::intValue).sum();
        // The first row stands for every mob and shows the total of all config lines.
        entities.add(new EntryPickerScreen.Candidate(ANY, icon(Items.BOOK), ui("anyMob"), ANY, ui("count.config", allConfig)));
        for (Suggestions.Option option : Suggestions.options(kind, null)) {
            // Selectors and tags are skipped because a lookup is made for one mob.
            if (Suggestions.isSelector(kind, option.id()) || option.id().startsWith("#")) continue;
            int installed = counts.getOrDefault(option.id(), 0);
            int mine = config.getOrDefault(option.id(), 0);
            if (installed == 0 && mine == 0) continue; //nothing to pick for this mob
            Component detail = Component.literal(option.id());
            // The detail joins the id with the server count and then the config count, each only
            // when above zero.
            if (installed > 0) detail = ui("count.join", detail,
                    ui(spawns() ? "count.biomes" : "count.drops", installed));
            if (mine > 0) detail = ui("count.join", detail, ui("count.config", mine));
            entities.add(new EntryPickerScreen.Candidate(option.id(), egg(option.id()), Component.literal(option.name()), option.id(), detail));
        }
        Component title = problem == null ? ui("pickMob") : ui("pickMobWithProblem", problem);
        // Only the first picked mob is used; an empty pick does nothing.
        Minecraft.getInstance().gui.setScreen(new EntryPickerScreen(crumb(title), parent, entities,
                List.of(new EntryPickerScreen.Category(ui("category.all"), candidate -> true)),
                Set.of(), true, labels(),
                picked -> { if (!picked.isEmpty()) lookup(parent, picked.getFirst(), current, add); }));
    }

    private void lookup(Screen parent, String mob, List<?> current, Consumer<List<String>> add) {
        // Config lines are gathered before any request so they appear even when the server has
        // nothing.
        List<EntryPickerScreen.Candidate> seeded = fromConfig(mob);
        // ANY never asks the server; its list comes from config lines only.
        Component problem = mob.equals(ANY) ? null : ClientLookups.unavailable();
        if (mob.equals(ANY) || problem != null) {
            show(parent, mob, seeded, problem, null, current, add);
            return;
        }
        ClientLookups.request(spawns(), mob, result -> {
            if (Minecraft.getInstance().gui.screen() != parent) return;
            List<EntryPickerScreen.Candidate> all = new ArrayList<>(seeded);
            // The three cases cover every status, so no default branch is needed.
            Component serverProblem = switch (result.statusValue()) {
                case OK -> null;
                case NO_PERMISSION -> ui("operatorsOnly");
                case UNKNOWN_ENTITY -> ui("unknownEntity");
            };
            // Server lines follow the config lines, and only when the status is OK.
            if (serverProblem == null) all.addAll(fromServer(mob, result));
            // A summary is passed only on success; on failure the problem takes its place in the
            // title.
            show(parent, mob, all, serverProblem, serverProblem == null ? summary(result) : null, current, add);
        });
    }

    private static Component summary(MobNetwork.Result result) {
        if (!result.spawns()) return ui("summary.drops", result.drops().size());
        if (result.spawnList().isEmpty()) return ui("summary.noSpawns");
        // Counts distinct dimensions, e.g. entries for two overworld biomes and one nether biome
        // give 3 spawns in 2 dimensions.
        long dimensions = result.spawnList().stream().map(MobNetwork.SpawnEntry::dimension).distinct().count();
        return ui("summary.spawns", result.spawnList().size(), dimensions);
    }

    private void show(Screen parent, String mob, List<EntryPickerScreen.Candidate> candidates,
                      @Nullable Component problem, @Nullable Component summary, List<?> current, Consumer<List<String>> add) {
        //Lines already in the list being edited.
        Set<String> present = new HashSet<>();
        // Lines are compared by their text, whatever object type the edited list holds.
        for (Object line : current) present.add(String.valueOf(line));
        //Remove lists also offer one line that removes everything for the mob.
        if (!mob.equals(ANY) && this.key.startsWith("remove")) {
            // removeSpawns leaves dimension and biome blank; removeDrops sets the item field to
            // "*".
            String[] blank = this.key.equals("removeSpawns")
                    ? new String[]{mob, "", "", ""}
                    : new String[]{mob, ANY, "", ""};
            String line = this.type().join(blank);
            // The line is offered only if the rule type accepts it.
            if (this.type().validate(line, MobSettingsRules.CONTEXT) == null) {
                List<EntryPickerScreen.Candidate> withAll = new ArrayList<>();
                // Its source is ANY, so it matches neither the config nor the server filter and
                // shows only under the all category, at the top.
                withAll.add(new EntryPickerScreen.Candidate(line, icon(Items.BARRIER),
                        ui("everything." + this.key), ANY,
                        ui("count.join", Component.literal(line),
                                this.type().format().describe(this.type().split(line), this.type(), MobSettingsRules.CONTEXT))));
                withAll.addAll(candidates);
                candidates = withAll;
            }
        }
        String mobName = mob.equals(ANY) ? ui("anyMob").getString() : Suggestions.displayName(Suggestions.Kind.ENTITY, mob);
        // The title shows the problem first, else the server summary, else a note that only config
        // lines are listed.
        Component info = problem != null ? problem : summary != null ? summary : ui("summary.configOnly");
        Component title = ui("titleWithProblem", mobName, info);
        List<EntryPickerScreen.Category> categories = List.of(
                new EntryPickerScreen.Category(ui("category.all"), candidate -> true),
                new EntryPickerScreen.Category(ui("category.config"), cand -> FROM_CONFIG.equals(cand.entry())),
                new EntryPickerScreen.Category(ui("category.server"), cand -> FROM_SERVER.equals(cand.entry())));
        // Lines already present are passed to the screen, and chosen lines go straight to add.
        Minecraft.getInstance().gui.setScreen(
                new EntryPickerScreen(crumb(title), parent, candidates, categories, present, false, labels(), add)
                        .withEmptyText(problem != null ? ui("empty.problem", problem) : ui("empty")));
    }

    /** Lines of the counterpart list for the mob, converted to this list's shape. */
    private List<EntryPickerScreen.Candidate> fromConfig(String mob) {
        //Each list is seeded from its counterpart.
        String sourceKey = switch (this.key) {
            case "extraDrops" -> "removeDrops";
            case "removeDrops" -> "extraDrops";
            case "addSpawns" -> "removeSpawns";
            default -> "addSpawns";
        };
        // The counterpart's own rule type is used to check and split its lines, since its layout
        // differs from this list's.
        RuleType sourceType = MobSettingsRules.TYPES.get(sourceKey);
        List<? extends String> lines = switch (sourceKey) {
            case "extraDrops" -> MSConfig.EXTRA_DROPS.getRaw();
            case "removeDrops" -> MSConfig.REMOVE_DROPS.getRaw();
            case "addSpawns" -> MSConfig.ADD_SPAWNS.getRaw();
            default -> MSConfig.REMOVE_SPAWNS.getRaw();
        };
        Map<String, EntryPickerScreen.Candidate> found = new LinkedHashMap<>();
        for (String raw : lines) {
            // Lines that do not match the counterpart's format are skipped.
            if (!sourceType.format().matches(raw, sourceType)) continue;
            String[] source = sourceType.split(raw);
            // Only the id of the mob field is compared, so data on it does not prevent a match.
            String lineMob = SpawnLines.fieldId(source[0]);
            if (!mob.equals(ANY) && !lineMob.equals(mob)) continue;
            //Null when the line cannot be turned into a concrete entry of this list.
            String[] candidate = switch (this.key) {
                // Drop lines keep only the item id without its components, and field 5 of the
                // source moves into field 3.
                case "removeDrops" -> new String[]{lineMob, SpawnLines.fieldId(source[1]), "", source[5]};
                case "extraDrops" ->
                        concrete(Suggestions.Kind.ITEM, source[1]) ? new String[]{lineMob, source[1], "", "", "", source[3]} : null;
                // Dimension and biome carry over and the last field is left blank.
                case "removeSpawns" -> new String[]{lineMob, source[1], source[2], ""};
                // An added spawn needs a concrete mob and gets the default weight and group sizes
                // 10, 1 and 4.
                default -> concrete(Suggestions.Kind.SPAWNABLE_ENTITY, lineMob)
                        ? new String[]{lineMob, source[1], source[2], DEFAULT_SPAWN[0], DEFAULT_SPAWN[1], DEFAULT_SPAWN[2], ""} : null;
            };
            addCandidate(found, candidate, FROM_CONFIG);
        }
        // The LinkedHashMap keeps config order while dropping repeated lines.
        return List.copyOf(found.values());
    }

    private List<EntryPickerScreen.Candidate> fromServer(String mob, MobNetwork.Result result) {
        Map<String, EntryPickerScreen.Candidate> found = new LinkedHashMap<>();
        if (spawns()) {
            // Each server spawn entry becomes one line for its dimension and biome; added spawns
            // also copy its weight and group sizes.
            for (MobNetwork.SpawnEntry entry : result.spawnList()) {
                String[] candidate = this.key.equals("removeSpawns")
                        ? new String[]{mob, entry.dimension(), entry.biome(), ""}
                        : new String[]{mob, entry.dimension(), entry.biome(),
                                String.valueOf(entry.weight()), String.valueOf(entry.min()), String.valueOf(entry.max()), ""};
                addCandidate(found, candidate, FROM_SERVER);
            }
        } else {
            for (String drop : result.drops()) {
                // Each drop id fills the item field; the extra drop layout has two more blank
                // fields.
                String[] candidate = this.key.equals("removeDrops")
                        ? new String[]{mob, drop, "", ""}
                        : new String[]{mob, drop, "", "", "", ""};
                addCandidate(found, candidate, FROM_SERVER);
            }
        }
        return List.copyOf(found.values());
    }

    private void addCandidate(Map<String, EntryPickerScreen.Candidate> into, String @Nullable [] fields, String from) {
        // Null marks a config line that could not be converted.
        if (fields == null) return;
        RuleType type = type();
        String line = type.join(fields);
        //Skips duplicates and lines that fail validation.
        if (into.containsKey(line) || type.validate(line, MobSettingsRules.CONTEXT) != null) return;
        Component name = type.format().describe(type.split(line), type, MobSettingsRules.CONTEXT);
        // Spawn lines show the mob's egg, drop lines the item in field 1.
        ItemStack icon = spawns() ? egg(fields[0]) : item(fields[1]);
        into.put(line, new EntryPickerScreen.Candidate(line, icon, name, from));
    }

    private static boolean concrete(Suggestions.Kind kind, String value) {
        // Empty values, "*", "#" tags and selectors of the kind are rejected, leaving single ids.
        return !value.isEmpty() && !value.equals("*") && !value.startsWith("#") && !Suggestions.isSelector(kind, value);
    }

    private static ItemStack egg(String id) {
        Identifier parsed = Identifier.tryParse(id);
        // Unparseable ids, mobs without a spawn egg and unbound components all give an empty icon.
        return parsed == null || !componentsReady() ? ItemStack.EMPTY :
                BuiltInRegistries.ENTITY_TYPE.getOptional(parsed).flatMap(SpawnEggItem::byId)
                        .map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    /** Icon for an item field, ignoring any component data. */
    private static ItemStack item(String id) {
        // Component data is stripped before the lookup, so "minecraft:stone[damage=2]" shows plain
        // stone.
        Identifier parsed = Identifier.tryParse(SpawnLines.fieldId(id));
        return parsed == null || !componentsReady() ? ItemStack.EMPTY :
                BuiltInRegistries.ITEM.getOptional(parsed).map(ItemStack::new).orElse(ItemStack.EMPTY);
    }

    private static ItemStack icon(Item item) {
        return componentsReady() ? new ItemStack(item) : ItemStack.EMPTY;
    }

    //Item stacks can only be built once item components are bound.
    private static boolean componentsReady() {
        // Stone serves as a probe for whether item components have been bound yet.
        return Items.STONE.builtInRegistryHolder().areComponentsBound();
    }

    private static EntryPickerScreen.Labels labels() {
        // The add label takes the number of selected lines.
        return new EntryPickerScreen.Labels(ui("category"), ui("search"), ui("toggleShown"),
                count -> ui("addSelected", count), id -> ui("alreadyAdded"));
    }
}
