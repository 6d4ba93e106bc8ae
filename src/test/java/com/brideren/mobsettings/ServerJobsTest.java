/*
 * Runs the mod's server jobs end to end: the /mobsettings commands, the config file's write and
 * upgrade, the client lookup payloads, and inspect-screen edits. Each test starts its own
 * ExampleHost in a fresh temporary directory; when given TOML lines, start writes them to the
 * config file first, and stop() shuts the host down after each test. Helpers read results the way
 * a user would: ms returns the chat lines of a command run as the player; console runs a command
 * from a source with no entity; lookup calls the client's private request method by reflection and
 * gathers replies in results; edit sends a ViewEdit and reads its answer off the rendered screen.
 * The j-numbered tests follow the jobs in turn, and the last three cover refusals and what an
 * upgrade must leave alone.
 */
package com.brideren.mobsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brideren.mobsettings.client.ClientLookups;
import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import host.ExampleHost;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.PermissionSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server jobs through the example host, then the error paths they rest on. */
class ServerJobsTest {
    /**
     * An instance field, so each test gets a new directory and the world starts from its own
     * config file.
     */
    @TempDir
    Path dir;
    private ExampleHost host;
    /**
     * Replies from lookup() are appended in arrival order; tests count them to see which requests
     * got an answer.
     */
    private final List<MobNetwork.Result> results = new ArrayList<>();

    @AfterEach
    void stop() {
        // Null when a test failed before start() ran.
        if (host != null) {
            host.stop();
        }
    }

    private Path file() {
        // The common config file that the host reads from and writes under dir/config.
        return dir.resolve("config/mobsettings-common.toml");
    }

    /** Starts a world; with lines, the config file holds them first. */
    private ExampleHost start(String... toml) throws Exception {
        // With no lines no file is written, so the host starts with the default config file that
        // j1 reads back.
        if (toml.length > 0) {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), String.join("\n", toml) + "\n");
        }
        // Kept in the field before returning, so stop() can shut the host down even when the test
        // then fails.
        return host = ExampleHost.start(dir.resolve("config"));
    }

    /** /mobsettings with these arguments, run as the player: the chat lines. */
    private List<String> ms(String arguments) {
        // strip drops the trailing space when the arguments are empty, so ms("") runs a bare
        // "mobsettings".
        return host.run(("mobsettings " + arguments).strip());
    }

    private CommentedConfig toml() throws Exception {
        return new TomlParser().parse(Files.readString(file()));
    }

    /** What a source without a player (the console) is told. */
    private List<String> console(ServerLevel level, PermissionSet permissions, String command) {
        // Placed at 0.5, 32, 0.5 in the given level with a null entity, so commands that need a
        // player have none; the messages are read back from the source.
        var source = new CommandSourceStack(host.server, level, new Vec3(0.5, 32, 0.5), permissions, null);
        host.commands.performPrefixedCommand(source, command);
        return source.consoleMessages().stream().map(Component::getString).toList();
    }

    /** A lookup as the client sends it (ClientLookups.request); answers land in results. */
    private void lookup(boolean spawns, String entity) throws Exception {
        // request is private, so reflection makes the same call the client makes; each reply
        // reaches results::add through the Consumer.
        Method request = ClientLookups.class.getDeclaredMethod("request", boolean.class, String.class, Consumer.class);
        request.setAccessible(true);
        request.invoke(null, spawns, entity, (Consumer<MobNetwork.Result>) results::add);
    }

    /** A view edit from the client; its answer shows as the open inspect screen's notice. */
    private void edit(MobNetwork.ViewEdit edit, String answer) {
        ClientPacketDistributor.sendToServer(edit);
        // The notice only shows on the rendered screen, so the frame's texts are checked, with the
        // drawn lines as the failure message.
        List<String> drawn = Minecraft.getInstance().gui.render(0, 0).texts();
        assertTrue(drawn.contains(answer), drawn::toString);
    }

    private static MobNetwork.ViewEdit save(int index, String expected, String line) {
        // A save edit: index -1 appends a new line, while an index 0 or above replaces that line,
        // but only if it still reads as expected; the entity id is unused, so -1.
        return new MobNetwork.ViewEdit(false, index, expected, line, -1, Map.of());
    }

    private static MobNetwork.ViewEdit apply(int entity, String slot, String item) throws Exception {
        // An apply edit: the entity id and a slot-to-item map; the index and line fields are
        // unused.
        return new MobNetwork.ViewEdit(true, -1, "", "", entity, Map.of(slot, TagParser.parseCompoundFully(item)));
    }

    private Entity summoned(String id) {
        // Matches on the path of the type id, so "zombie" finds the first minecraft:zombie; throws
        // when none exists.
        return host.overworld.getAllEntities().stream()
                .filter(e -> BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath().equals(id))
                .findFirst().orElseThrow();
    }

    @Test
    void readmeExampleRunsAtTheConsole() throws Exception {
        start();
        // Each command runs on its own, so out.get(i) holds the chat lines of the i-th command.
        var out = "mobsettings help\nmobsettings spawns zombie\nsummon zombie 0 64 3\nmobsettings inspect".lines()
                .map(host::run).toList();
        assertTrue(out.get(0).contains("  spawns here  What can spawn where you stand"));
        assertEquals("zombie (monster) in overworld: 3 biomes [Drops]", out.get(1).getFirst());
        assertEquals(List.of("Summoned new Zombie"), out.get(2));
        // The first five inspect lines; the summoned zombie is the mob the player looks at.
        assertEquals(List.of("Zombie (zombie)", "  Category: monster", "  Dimension: overworld", "  Biome: plains",
                "  Despawns: yes, when far away"), out.get(3).subList(0, 5));
        assertEquals("[Show NBT] [Spawns] [Drops]", out.get(3).getLast());
    }

    @Test
    void j1ConfigFileWrittenUpgradedOnceAndReadBack() throws Exception {
        start();
        // Every key with its comment and default (the first load stamps both versions).
        CommentedConfig written = toml();
        // The spec's value map holds every config key; the written file must have exactly those
        // keys, each with its comment.
        var spec = MSConfig.SPEC.getSpec().valueMap();
        assertEquals(spec.keySet(), written.valueMap().keySet());
        spec.forEach((key, value) -> {
            var valueSpec = (ModConfigSpec.ValueSpec) value;
            assertEquals(valueSpec.getComment(), written.getComment(key), key);
            // Every value is its default, except the two version stamps, which the first load
            // writes as configVersion 2 and dataVersion 4786.
            assertEquals(key.equals("configVersion") ? 2 : key.equals("dataVersion") ? 4786 : valueSpec.getDefault(),
                    written.get(key), key);
        });
        // Stopped so that the next start reads the file rewritten below.
        host.stop();

        // configVersion 1 layouts and ids renamed since dataVersion 4000: converted once on load, saved.
        start("configVersion = 1", "dataVersion = 4000",
                "addSpawns = [\"minecraft:blaze|minecraft:nether_wastes|10|1|3|minecraft:the_nether\"]",
                "removeSpawns = [\"minecraft:creeper|minecraft:plains|50|minecraft:overworld\"]",
                "attributeOverrides = [\"zombie|generic.max_health|40\"]",
                "extraDrops = [\"zombie|chain\"]", "despawnRanges = [\"boat|32\"]");
        CommentedConfig upgraded = toml();
        assertEquals(List.of(2, 4786), List.of(upgraded.get("configVersion"), upgraded.get("dataVersion")));
        // The upgrade moves the dimension to the second field; the field values stay as written.
        assertEquals(List.of("minecraft:blaze|minecraft:the_nether|minecraft:nether_wastes|10|1|3"),
                upgraded.get("addSpawns"));
        assertEquals(List.of("minecraft:creeper|minecraft:overworld|minecraft:plains|50"), upgraded.get("removeSpawns"));
        assertEquals(List.of("zombie|max_health|40"), upgraded.get("attributeOverrides"));
        assertEquals(List.of("zombie|minecraft:iron_chain"), upgraded.get("extraDrops"));
        assertEquals(List.of("minecraft:oak_boat|32"), upgraded.get("despawnRanges"));
        // The converted lines are also read by the rules: the blaze shows in the nether with
        // weight 10 and group 1–3.
        assertTrue(ms("spawns blaze the_nether").contains("  nether_wastes  weight 10 · 1–3 · 100.0%"));
        // Weight 50 in plains shows the 50 percent removal taking effect.
        assertTrue(ms("spawns creeper").contains("  plains  weight 50 · 4–4 · 20.4%"));
        host.stop();

        // A hand edit: not saved over at the next start (no second upgrade), and read by the rules.
        String edited = Files.readString(file()).replace("removeDrops = []", "removeDrops = [\"zombie|rotten_flesh\"]");
        // The time is set to 0 so that any rewrite of the file at the next start would show as a
        // new modification time.
        Files.setLastModifiedTime(Files.writeString(file(), edited), FileTime.fromMillis(0));
        start();
        // Still 0: both versions are already current, so the start leaves the file alone.
        assertEquals(0, Files.getLastModifiedTime(file()).toMillis());
        assertEquals("  removed: rotten_flesh", ms("drops zombie").getLast());

        // ModConfigEvent.Reloading upgrades a file changed on disk too.
        Files.writeString(file(), "configVersion = 1\nremoveSpawns = [\"zombie|minecraft:desert|25|minecraft:overworld\"]\n");
        // Reloading the config runs the same upgrade, moving the dimension to the second field.
        host.container.getConfigs().getFirst().reload();
        assertEquals(List.of("zombie|minecraft:overworld|minecraft:desert|25"), toml().get("removeSpawns"));
    }

    @Test
    void j2HelpAndDiscord() throws Exception {
        start();
        List<String> help = ms("help");
        assertEquals(List.of("Mob Settings commands (click to fill in):",
                "  spawns <entity> [all|<dimension>] [page]  Biomes a mob spawns in",
                "  spawns here  What can spawn where you stand",
                "  drops <entity> [dimension]  Loot table items and drop rules",
                "  inspect [target]  The looked-at mob, its attributes and rules",
                "  inspect type <entity>  A mob type's rules, spawns and drops",
                "  discord  Join Example Studio on Discord"), help);
        // Empty arguments give the same lines as help.
        assertEquals(help, ms(""));
        // The console source captures only the first and last help lines, not the rows in between.
        assertEquals(List.of(help.getFirst(), help.getLast()),
                console(host.overworld, PermissionSet.ALL, "mobsettings help"));
        assertEquals(List.of("Questions, bugs or ideas? Join Example Studio on Discord."), ms("discord"));
    }

    @Test
    void j3SpawnsOfAMob() throws Exception {
        // maxGroupPlacement 8 caps the 2–9 forest line; the three addSpawns lines cover every
        // biome in every dimension, the forest tag in any dimension, and the End with the default
        // group 1–1.
        start("maxGroupPlacement = 8", "addSpawns = [\"zombie|*|*|10|1|2\", \"zombie|*|#minecraft:is_forest|3|2|9\", "
                + "\"zombie|minecraft:the_end|?|4\"]");
        // (The header counts entries, not biomes: not asserted where a biome has two.)
        assertEquals(List.of("  weight 19, group 4–4 (placed by Mob Settings): 1 biome, 8.3% of category",
                "  weight 10, group 1–2 (placed by Mob Settings): 3 biomes, 3.2–4.4% of category",
                "  weight 95, group 4–4 (placed by Mob Settings): 2 biomes, 30.8–31.1% of category",
                "  weight 3, group 2–9 (placed by Mob Settings, capped at 8): 1 biome, 1.0% of category",
                "  desert  weight 19 · 4–4 · 8.3%", "  desert  weight 10 · 1–2 · 4.4%", "  forest  weight 95 · 4–4 · 30.8%"),
                ms("spawns zombie").subList(1, 8));
        // "all" lists every dimension as dimension / biome, split into pages; the tail of page 1
        // ends with the pager.
        List<String> page1 = ms("spawns zombie all");
        assertEquals(List.of("  overworld / plains  weight 10 · 1–2 · 3.3%",
                "  the_nether / nether_wastes  weight 10 · 1–2 · 100.0%", "  [◀ Prev]  Page 1/2  [Next ▶]"),
                page1.subList(page1.size() - 3, page1.size()));
        List<String> page2 = List.of("  the_end / the_end  weight 10 · 1–2 · 71.4%",
                "  the_end / the_end  weight 4 · 1–1 · 28.6%", "  [◀ Prev]  Page 2/2  [Next ▶]");
        assertEquals(page2, ms("spawns zombie all 2").subList(1, 4));
        // A page past the end shows the last one.
        assertEquals(page2, ms("spawns zombie all 9").subList(1, 4));
        // A named dimension shows only that level's entries: the End line of weight 4.
        assertEquals("  the_end  weight 4 · 1–1 · 28.6%", ms("spawns zombie minecraft:the_end").getLast());
        assertEquals(List.of("  weight 100, group 4–4 (vanilla): 3 biomes, 32.5–43.7% of category"),
                ms("spawns skeleton").subList(1, 2));
        assertEquals(List.of("sheep doesn't spawn naturally in the_nether"), ms("spawns sheep the_nether"));
    }

    @Test
    void j4SpawnsHere() throws Exception {
        // With no percent, the creeper is removed from plains entirely; the added cow line is
        // listed beside the vanilla one.
        start("removeSpawns = [\"creeper|minecraft:overworld|minecraft:plains\"]",
                "addSpawns = [\"cow|minecraft:overworld|minecraft:plains|30|1|3\"]");
        // Percentages are within each category: monster 95 + 100 = 195 and 95 / 195 = 48.7%;
        // creature 12 + 8 + 30 = 50, giving 24.0%, 16.0% and 60.0%.
        assertEquals(List.of("Spawns at 0, 64, 0 in plains:", "monster:", "  zombie  weight 95 · 4–4 · 48.7%",
                "  skeleton  weight 100 · 4–4 · 51.3%", "creature:", "  sheep  weight 12 · 4–4 · 24.0%",
                "  cow  weight 8 · 4–4 · 16.0%", "  cow  weight 30 · 1–3 · 60.0%"), ms("spawns here"));
    }

    @Test
    void j5DropsOfAMob() throws Exception {
        // rotten_flesh is removed half the time for zombies and carrot always for every mob; the
        // diamond drop applies only in the overworld.
        start("removeDrops = [\"zombie|rotten_flesh|0.5\", \"*|carrot\"]",
                "extraDrops = [\"zombie|diamond|2|0.25|T|minecraft:overworld\"]");
        List<String> overworld = List.of("zombie can drop 4 items from its loot table [Spawns] [?]", "  carrot",
                "  iron_ingot", "  potato", "  rotten_flesh", "Drop rules in overworld:",
                "  removed: rotten_flesh (50.0% chance)", "  removed: carrot");
        List<String> zombie = ms("drops zombie");
        assertEquals(overworld, zombie.subList(0, 8));
        assertEquals(List.of("  extra: 2x diamond (25.0% chance), more with Looting"), zombie.subList(8, zombie.size()));
        // In the nether the same lines show with the level name swapped, and the overworld-only
        // extra drop is missing.
        assertEquals(overworld.stream().map(l -> l.replace("overworld", "the_nether")).toList(),
                ms("drops zombie the_nether"));
        // A nested loot table (the sheep's wool) and an item tag (the creeper's discs) are walked too.
        assertEquals(List.of("sheep can drop 2 items from its loot table [Spawns] [?]", "  mutton", "  white_wool",
                "Drop rules in overworld:", "  removed: carrot"), ms("drops sheep"));
        // The creeper's first three items, after the header line.
        assertEquals(List.of("  gunpowder", "  music_disc_13", "  music_disc_cat"),
                ms("drops creeper").subList(1, 4));
    }

    @Test
    void j6Inspect() throws Exception {
        // The screen is on, so a plain inspect opens it; the tag rule also reaches the skeleton
        // through #minecraft:undead.
        start("experimentalInspectScreen = true", "attributeOverrides = [\"zombie|max_health|40\"]",
                "damageModifiers = [\"#minecraft:undead|2|0.5\"]");
        // With no coordinates the zombie appears at the player, making it the looked-at mob; the
        // cow is placed 10 blocks away.
        host.run("summon zombie");
        host.run("summon cow 0 64 -10");
        String undead = "  damageModifiers [#minecraft:undead] dealt ×2, taken ×0.5";
        // "chat" makes inspect print even though the screen is on.
        List<String> looked = ms("inspect chat");
        assertEquals("Zombie (zombie)", looked.getFirst());
        // The override line shows the value, the default of 20 and the rule that set it.
        assertTrue(looked.contains("  max_health: 40 (default 20) ← attributeOverrides minecraft:zombie = 40"), looked::toString);
        assertTrue(looked.contains(undead));
        List<String> cow = ms("inspect chat @n[type=cow]");
        assertEquals(List.of("Cow (cow)", "  Category: creature"), cow.subList(0, 2));
        assertTrue(cow.contains("  max_health: 10"));
        // A type inspect lists the rules that match the type, including the tag rule.
        assertEquals(List.of("Skeleton (skeleton)", "  Category: monster", "  Dimension: overworld",
                "Rules that apply here:", undead, "[Spawns] [Drops]"), ms("inspect chat type skeleton"));

        // Screen on: the looked-at mob reaches ClientView as ViewData and MobViewScreen opens.
        assertEquals(List.of(), ms("inspect"));
        List<String> screen = Minecraft.getInstance().gui.render(0, 0).texts();
        assertEquals("MobViewScreen", Minecraft.getInstance().gui.screen().getClass().getSimpleName());
        assertTrue(screen.contains("minecraft:zombie · live mob · minecraft:overworld") && screen.contains("  Biome: plains"),
                screen::toString);
        // What has no screen view still prints: a type that isn't a mob, and a player.
        assertEquals("Armor Stand (armor_stand)", ms("inspect type armor_stand").getFirst());
        // Inspecting the player prints in chat, with the player's name before the type id.
        assertEquals("Dev (player)", ms("inspect @s").getFirst());
    }

    @Test
    void j15LookupPayloads() throws Exception {
        start();
        // Eleven requests within one second; only ten get an answer.
        for (int i = 0; i < 11; i++) {
            lookup(true, "minecraft:nope");
        }
        // The 11th request within a second gets no reply.
        assertEquals(10, results.size());
        assertTrue(results.stream().allMatch(r -> r.statusValue() == MobNetwork.Status.UNKNOWN_ENTITY));
        // Permission comes before the rate limit, so a non-operator hears why.
        host.player.setPermissions(PermissionSet.ALL);
        lookup(false, "minecraft:zombie");
        assertEquals(MobNetwork.Status.NO_PERMISSION, results.getLast().statusValue());
        // OWNER is restored so the lookups below pass the permission check.
        host.player.setPermissions(PermissionSet.OWNER);

        // Waits out the one-second window so the next four requests all get answers.
        Thread.sleep(1000);
        results.clear();
        lookup(true, MobNetwork.ALL);
        lookup(false, MobNetwork.ALL);
        lookup(true, "minecraft:zombie");
        lookup(false, "minecraft:sheep");
        assertEquals(4, results.size());
        // With spawns true and ALL, counts is the number of spawn biomes per mob, e.g. zombie in
        // desert, forest and plains gives 3.
        assertEquals(Map.of("minecraft:zombie", 3, "minecraft:skeleton", 3, "minecraft:creeper", 3, "minecraft:sheep", 2,
                "minecraft:cow", 2), results.get(0).counts());
        // With spawns false the counts are loot items instead: zombie 4, sheep 2, matching the
        // drop lists of j5.
        assertEquals(Map.of("minecraft:zombie", 4, "minecraft:skeleton", 2, "minecraft:creeper", 3, "minecraft:sheep", 2,
                "minecraft:cow", 2, "minecraft:blaze", 1), results.get(1).counts());
        String ow = "minecraft:overworld";
        // Each entry is dimension, biome, weight, min, max.
        assertEquals(List.of(new MobNetwork.SpawnEntry(ow, "minecraft:desert", 19, 4, 4),
                new MobNetwork.SpawnEntry(ow, "minecraft:forest", 95, 4, 4),
                new MobNetwork.SpawnEntry(ow, "minecraft:plains", 95, 4, 4)), results.get(2).spawnList());
        assertEquals(List.of("minecraft:mutton", "minecraft:white_wool"), results.get(3).drops());
    }

    @Test
    void j16ViewEditsSaveAndApply() throws Exception {
        String line = "zombie|minecraft:overworld|?|20";
        start("experimentalInspectScreen = true", "addSpawns = [\"" + line + "\"]");
        host.run("summon zombie");
        ms("inspect");
        String helmet = "zombie{equipment:{head:{id:'minecraft:iron_helmet'}}}|minecraft:overworld|?|20";
        // Index 0 whose expected text still matches the file, so that line is replaced by the
        // helmet line.
        edit(save(0, line, helmet), "Saved as addSpawns line 1");
        // Index -1 appends a second line.
        edit(save(-1, "", "skeleton|minecraft:the_nether|?|5"), "Saved as addSpawns line 2");
        assertEquals(List.of(helmet, "skeleton|minecraft:the_nether|?|5"), toml().get("addSpawns"));

        Mob zombie = (Mob) summoned("zombie");
        // Applying equipment also sets persistence on the mob, which the answer reports and the
        // assert checks.
        edit(apply(zombie.getId(), "head", "{id:'minecraft:iron_helmet',count:1}"), "Applied to the mob (it won't despawn now)");
        assertEquals("minecraft:iron_helmet",
                BuiltInRegistries.ITEM.getKey(zombie.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
        assertTrue(zombie.isPersistenceRequired());
    }

    @Test
    void j17LifecycleClearsCachesAndRateWindow() throws Exception {
        start();
        var drops = MobLookups.cachedDropCounts(host.server);
        // Six entries, one per mob type counted in the ALL drop lookup.
        assertEquals(6, drops.size());
        // A datapack reload without loot tables: a joining player's sync keeps the cache, a sync to all clears it.
        host.server.setReloadableRegistries(new ReloadableServerRegistries.Holder(Map.of()));
        // A sync naming one player is a join, and it keeps the cached counts as the same object.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(host.player));
        assertSame(drops, MobLookups.cachedDropCounts(host.server));
        // A sync with no player goes to every client; it clears the cache, which then rebuilds
        // from the empty loot tables.
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(null));
        assertEquals(Map.of(), MobLookups.cachedDropCounts(host.server));

        var spawns = MobLookups.cachedSpawnCounts(host.server);
        // A config reload drops the spawn counts, so the next call builds a new map.
        host.container.getConfigs().getFirst().reload();
        var reloaded = MobLookups.cachedSpawnCounts(host.server);
        assertNotSame(spawns, reloaded);
        // Stopping the server clears the spawn counts too.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(host.server));
        assertNotSame(reloaded, MobLookups.cachedSpawnCounts(host.server));

        // Uses up the rate window again: ten answers.
        for (int i = 0; i < 11; i++) {
            lookup(true, "minecraft:nope");
        }
        assertEquals(10, results.size());
        // Logging out clears this player's rate window, so the next request is answered at once.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(host.player));
        lookup(true, "minecraft:nope");
        assertEquals(11, results.size());
    }

    @Test
    void commandErrors() throws Exception {
        start("removeDrops = [\"*|carrot\"]");
        assertEquals(List.of("Can't find element 'minecraft:nope' of type 'minecraft:entity_type'"),
                ms("spawns nope").subList(0, 1));
        assertEquals(List.of("Look at a mob within 20 blocks, or name one: /mobsettings inspect <target>"),
                ms("inspect"));
        // "*" in the removeDrops rule does not cover the player, as matchesMob shows in RulesTest,
        // so no rule applies.
        assertEquals(List.of("player's loot table drops no items and no drop rules apply in overworld"),
                ms("drops player"));
        // The armor stand drops no loot items, yet the "*" rule still matches it.
        assertEquals(List.of("armor_stand's loot table drops no items [Spawns] [?]", "Drop rules in overworld:",
                "  removed: carrot"), ms("drops armor_stand"));
        // Sources without a player, and without operator rights.
        ServerLevel nether = host.server.getLevel(Level.NETHER);
        // The console source at 0.5, 32, 0.5 is reported at block 0, 32, 0 in the nether.
        assertEquals(List.of("Nothing can spawn naturally at 0, 32, 0 in nether_wastes"),
                console(nether, PermissionSet.OWNER, "mobsettings spawns here"));
        assertEquals(List.of("A player is required to run this command here"),
                console(nether, PermissionSet.OWNER, "mobsettings inspect"));
        host.player.setPermissions(PermissionSet.ALL);
        // Without operator rights each of these subcommands fails with an argument error.
        for (String command : List.of("spawns zombie", "drops zombie", "inspect type zombie")) {
            assertEquals("Incorrect argument for command", ms(command).getFirst(), command);
        }
    }

    @Test
    void viewEditRefusals() throws Exception {
        String line = "zombie|minecraft:overworld|?|20";
        start("experimentalInspectScreen = true", "addSpawns = [\"" + line + "\"]");
        host.run("summon zombie");
        host.run("summon cow 0 64 100");
        ms("inspect");
        int zombie = summoned("zombie").getId();
        String helmet = "{id:'minecraft:iron_helmet'}";
        // Ten refusals that each use the rate budget, then the eleventh is too fast.
        edit(save(-1, "", "zombie|minecraft:overworld|?"), "That isn't a valid addSpawns line.");
        // A line that parses but whose equipment the registries reject.
        edit(save(-1, "", "zombie{equipment:{head:{id:'minecraft:nope'}}}|?|?|5"),
                "The line's equipment isn't valid on this server.");
        // Index 0 exists, but its text no longer matches what the screen saw.
        edit(save(0, "zombie|?|?|1", "skeleton|?|?|5"), "addSpawns line 1 changed since the screen opened. Open it again.");
        // Index 3 is past the single line in the list, so it also counts as changed.
        edit(save(3, "", "skeleton|?|?|5"), "addSpawns line 4 changed since the screen opened. Open it again.");
        edit(save(-1, "", line), "That line is already in addSpawns.");
        // The player's id does not name a mob.
        edit(apply(host.player.getId(), "head", helmet), "The mob is gone.");
        // The cow was summoned 100 blocks away.
        edit(apply(summoned("cow").getId(), "head", helmet), "The mob is too far away.");
        edit(apply(zombie, "tail", helmet), "Unknown slot tail");
        // Head is a valid slot for a zombie, but body is not.
        edit(apply(zombie, "body", helmet), "This mob has no body slot.");
        edit(apply(zombie, "head", "{id:'minecraft:nope'}"), "The head item isn't valid on this server.");
        // The eleventh refusal in the window is turned away for speed alone.
        edit(apply(zombie, "head", helmet), "Too fast, try again in a moment.");
        // As in j15, PermissionSet.ALL counts as a non-operator.
        host.player.setPermissions(PermissionSet.ALL);
        edit(apply(zombie, "head", helmet), "Only operators can edit mobs.");
        // Turning the screen off refuses edits before any other check.
        MSConfig.EXPERIMENTAL_INSPECT_SCREEN.set(false);
        edit(apply(zombie, "head", helmet), "The inspect screen is turned off on this server.");
        // No refusal changed the file or the mob: the single line remains and the head slot is
        // empty.
        assertEquals(List.of(line), toml().get("addSpawns"));
        assertTrue(((Mob) summoned("zombie")).getItemBySlot(EquipmentSlot.HEAD).isEmpty());
    }

    @Test
    void upgradeLeavesWhatItMustNotChange() throws Exception {
        // From 4100: older renames (boat, attribute prefixes) skipped; wildcards, tags, unreadable data kept.
        start("dataVersion = 4100", "attributeOverrides = [\"skeleton|generic.armor|4\"]",
                "despawnRanges = [\"boat|32\", \"#minecraft:undead|20\"]", "extraDrops = [\"*|chain\"]",
                "addSpawns = [\"zombie{equipment:{head:{id:'minecraft:chain'}}}|?|?|5\", "
                        + "\"zombie{equipment:{head:{id:'minecraft:chain'}}|?|?|5\"]");
        CommentedConfig upgraded = toml();
        // The generic. prefix is kept, since that rename is older than 4100.
        assertEquals(List.of("skeleton|generic.armor|4"), upgraded.get("attributeOverrides"));
        // boat stays as written, and the tag line is never renamed.
        assertEquals(List.of("boat|32", "#minecraft:undead|20"), upgraded.get("despawnRanges"));
        // The wildcard entity is left as is, while the item in the same line is renamed.
        assertEquals(List.of("*|minecraft:iron_chain"), upgraded.get("extraDrops"));
        // Readable entity data is renamed and written back with double quotes; the line with
        // unbalanced braces is kept exactly as it was.
        assertEquals(List.of("zombie{equipment:{head:{id:\"minecraft:iron_chain\"}}}|?|?|5",
                "zombie{equipment:{head:{id:'minecraft:chain'}}|?|?|5"), upgraded.get("addSpawns"));
    }
}
