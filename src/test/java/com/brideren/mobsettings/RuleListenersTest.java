/*
 * Drives the mod's rule listeners end to end. Each test writes config keys into a temporary
 * directory, starts an example host world from it, builds mobs with the helpers below and posts
 * the NeoForge events the game would post. It then checks how the listeners changed drops,
 * attributes, damage, experience, despawn results, spawn lists and spawn cancellation. Rolls use
 * seeded entity randoms and a fixed seed source, so the set of outcomes a test sees is the same on
 * every run. A config edit made mid-test goes through reload, which saves and re-reads the file
 * before the next event is posted.
 */
package com.brideren.mobsettings;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.LongFunction;
import java.util.stream.Collectors;

import net.minecraft.advancements.predicates.NbtPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rule listeners, run by gameplay events posted on the example host's world as the game posts them. */
class RuleListenersTest {
    /**
     * Key in a mob's persistent data where data rolled from an addSpawns line waits between spawn
     * finalization and the mob joining its level.
     */
    private static final String PENDING = "mobsettings:pending_data";
    /**
     * A fresh directory per test, so config files written by one test never reach another.
     */
    @TempDir
    Path dir;
    /**
     * Stays null if a test fails before start sets it, which is why stop checks for null before
     * stopping.
     */
    ExampleHost host;
    ServerLevel overworld;
    /**
     * Looked up from the running server, not built, so nether tests use the same host and config
     * as the overworld ones.
     */
    ServerLevel nether;

    /**
     * Runs after every test, even a failed one, so a world left running cannot hold the next
     * test's directory or config.
     */
    @AfterEach
    void stop() {
        if (host != null) {
            host.stop();
        }
    }

    /** A world started with these TOML keys in an up-to-date config file. */
    private void start(String toml) throws Exception {
        // The version header comes first and the test's keys follow it, so the config is read as
        // current and the keys are taken as written.
        Files.writeString(dir.resolve("mobsettings-common.toml"),
                "configVersion = 2\ndataVersion = " + DataUpgrade.current() + "\n" + toml);
        // The host reads the config file written just above, so the file must exist before this
        // call.
        host = ExampleHost.start(dir);
        overworld = host.overworld;
        nether = host.server.getLevel(Level.NETHER);
    }

    /** An edit saved to the file, then the file reloaded, as the game does when the config changes. */
    private <T> void reload(ModConfigSpec.ConfigValue<T> value, T set) {
        // Set and then save: the value is written to the file, and the reload below re-reads that
        // file, as an edit made in game would be.
        value.set(set);
        value.save();
        // Every config of the container is reloaded, so listeners that read values on reload see
        // the new value before the next event is posted.
        host.container.getConfigs().forEach(ModConfig::reload);
    }

    /**
     * Takes an id such as "zombie" or "minecraft:zombie"; the name is parsed as an identifier.
     */
    private static EntityType<?> type(String name) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(name));
    }

    /**
     * Creates the mob with the NATURAL reason and places it on the ground at x, z, but does not
     * add it to the level, so no join event fires until joined is called.
     */
    private static Mob mob(ServerLevel level, String type, double x, double z) {
        Mob mob = (Mob) type(type).create(level, EntitySpawnReason.NATURAL);
        mob.snapTo(x, level.getGroundY(), z, 0F, 0F);
        return mob;
    }

    /**
     * Uses 5.5, 5.5, the middle of block 5, 5, which the light test's torch is measured from.
     */
    private static Mob mob(ServerLevel level, String type) {
        return mob(level, type, 5.5, 5.5);
    }

    /**
     * Seeding the entity's own random makes every roll a listener takes from it repeat for the
     * same seed.
     */
    private static <E extends Entity> E seeded(E entity, long seed) {
        entity.getRandom().setSeed(seed);
        return entity;
    }

    /** The mob added to its level, as a spawn adds it. */
    private static Mob joined(Mob mob) {
        // Adding the mob fires the join event that attribute overrides and pending spawn data
        // answer to; the assert fails the test if the level refuses the mob.
        assertTrue(mob.level().addFreshEntity(mob));
        return mob;
    }

    /**
     * Looting III, parsed from NBT through the item codec; getOrThrow fails the test if the text
     * does not parse.
     */
    private static ItemStack lootingSword() throws Exception {
        return ItemStack.CODEC.parse(NbtOps.INSTANCE, TagParser.parseCompoundFully(
                "{id:'minecraft:diamond_sword',components:{'minecraft:enchantments':{'minecraft:looting':3}}}")).getOrThrow();
    }

    /** The mob dies with these drops, killed by the killer (or by nothing); the drops left, as "count item". */
    private static List<String> die(LivingEntity mob, Entity killer, String... items) {
        // One drop entity per id, each a stack of one, at the mob's position, as the game builds
        // them before the drops event.
        List<ItemEntity> drops = new ArrayList<>();
        for (String item : items) {
            drops.add(new ItemEntity(mob.level(), mob.getX(), mob.getY(), mob.getZ(),
                    new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(item)))));
        }
        // The killer is both the direct and the causing entity of the damage source, and a null
        // killer gives a death with no killer; the last argument marks the mob as recently hit.
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(mob, new DamageSource("mob", killer, killer), drops, true));
        // Listeners edit the list in place, so it is read after the post; "1 minecraft:bone"
        // becomes "1 bone".
        return drops.stream().map(drop -> drop.getItem().toString().replace("minecraft:", "")).toList();
    }

    /** What 40 seeds of a random give. */
    private static <T> Set<T> seeds(LongFunction<T> roll) {
        // Results are kept as a set, so the tests check which outcomes occur, not how often.
        Set<T> seen = new HashSet<>();
        // Fixed seed 8, so the 40 seeds, and the set they give, are the same on every run; a test
        // expecting every outcome of a roll relies on these 40 seeds reaching each one.
        Random seeds = new Random(8);
        for (int i = 0; i < 40; i++) {
            seen.add(roll.apply(seeds.nextLong()));
        }
        return seen;
    }

    /**
     * Looks the attribute up by id; an unknown name fails with orElseThrow before the entity is
     * asked.
     */
    private static AttributeInstance attribute(LivingEntity entity, String name) {
        return entity.getAttribute(BuiltInRegistries.ATTRIBUTE.get(Identifier.parse(name)).orElseThrow());
    }

    /** The mob saved, then loaded into a new one that joins the level, as a dimension change does. */
    private static Mob moved(Mob mob, ServerLevel to) {
        // Captures the mob's full saved NBT, including persistent data, which is what the copy is
        // loaded from.
        var saved = NbtPredicate.getEntityTagToCompare(mob);
        // The old mob is discarded, so only the returned copy is live; callers must go on with the
        // return value.
        mob.discard();
        // Created with DIMENSION_TRAVEL, not NATURAL, so listeners can tell a loaded copy from a
        // fresh spawn.
        Mob copy = (Mob) mob.getType().create(to, EntitySpawnReason.DIMENSION_TRAVEL);
        copy.load(TagValueInput.create(ProblemReporter.DISCARDING, to.registryAccess(), saved));
        // Loading happens before joining, so the join listeners see the saved health, modifiers
        // and data.
        return joined(copy);
    }

    /** The mob finalized as a spawn of this reason, as the game's spawner does; true when it was cancelled. */
    private static boolean cancelled(Mob mob, EntitySpawnReason reason) {
        ServerLevel level = (ServerLevel) mob.level();
        // Null spawn data; the listeners on the finalize event read the mob's level, position and
        // the reason passed here.
        EventHooks.finalizeMobSpawn(mob, level, level.getCurrentDifficultyAt(mob.blockPosition()), reason, null);
        // A cancelled spawn is flagged on the mob rather than removed, so the flag is the result.
        return mob.isSpawnCancelled();
    }

    /**
     * A base of 4, so the returned amount divided by 4 is the product of the two multipliers; for
     * example 6 means 1.5 in all.
     */
    private static float damage(LivingEntity victim, Entity attacker) {
        return NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(victim,
                new DamageSource("mob", attacker, attacker), 4F)).getAmount();
    }

    private static int experience(LivingEntity entity, long seed) {
        // The entity is seeded before the post so the fractional roll repeats per seed; base 5 and
        // no attacking player.
        return NeoForge.EVENT_BUS.post(new LivingExperienceDropEvent(seeded(entity, seed), null, 5))
                .getDroppedExperience();
    }

    private static MobDespawnEvent.Result despawn(Mob mob) {
        // DEFAULT means no listener decided, ALLOW forces a despawn and DENY keeps the mob.
        return NeoForge.EVENT_BUS.post(new MobDespawnEvent(mob, (ServerLevel) mob.level())).getResult();
    }

    /** A place's spawn list of one category, or the list the spawner gets there: "type weight [min-max]". */
    private static String spawns(ServerLevel level, int x, MobCategory category, boolean potential) {
        // Samples at ground height on z 0; the tests use x 10, 70, 130 and 0 (nether) for the
        // places they compare.
        BlockPos pos = new BlockPos(x, level.getGroundY(), 0);
        // The biome's list as the world holds it, after rules that apply to every dimension have
        // been built into it.
        WeightedList<MobSpawnSettings.SpawnerData> list = level.environmentAttributes()
                .getValue(EnvironmentAttributes.NATURAL_MOB_SPAWNS, pos).getMobsToSpawn(category);
        // When potential is true, the list also goes through the potential spawns event, where
        // rules for one dimension are applied.
        list = potential ? EventHooks.getPotentialSpawns(level, category, pos, list) : list;
        // substring(10) drops the 10-character "minecraft:" namespace; the count prints its range,
        // e.g. "zombie 48 [4-4]".
        return list.unwrap().stream().map(e -> e.value().type().toString().substring(10) + " " + e.weight() + " "
                + e.value().count()).collect(Collectors.joining(", "));
    }

    // ----- drops -----

    @Test
    void dropsAreRemovedThenAddedForAPlayerKill() throws Exception {
        // The zombie's first removal line drops all flesh and the second, with chance 0, removes
        // none of the iron; player lines never apply, even the "*" removal.
        start("""
                removeDrops = ["zombie|rotten_flesh", "zombie|iron_ingot|0", "player|*"]
                extraDrops = ["zombie|rotten_flesh|2", "zombie|diamond|3|1|T", "zombie|diamond_sword[damage=100]", "player|bone"]
                """);
        host.player.setItemSlot(EquipmentSlot.MAINHAND, lootingSword());
        Set<String> diamonds = seeds(seed -> {
            // The results come back in order: kept iron, added flesh, the diamond roll and the
            // sword, so index 2 is the diamond stack.
            List<String> left = die(seeded(mob(overworld, "zombie"), seed), host.player, "rotten_flesh", "iron_ingot");
            // The flesh is removed before the extra flesh is added; the iron's chance 0 keeps it; the sword has
            // the line's data.
            assertEquals(List.of("1 iron_ingot", "2 rotten_flesh", "1 diamond_sword{\"damage\":100}"),
                    List.of(left.get(0), left.get(1), left.get(3)));
            return left.get(2);
        });
        // 3 diamonds plus 0 to 3 for the killer's Looting III sword.
        assertEquals(Set.of("3 diamond", "4 diamond", "5 diamond", "6 diamond"), diamonds);
        // A player's drops are left alone, even by lines naming the player.
        assertEquals(List.of("1 rotten_flesh"), die(host.player, mob(overworld, "zombie"), "rotten_flesh"));
    }

    /**
     * Killers other than players, deaths with no killer, items that stack to 1, data the game
     * rejects and a line for one dimension.
     */
    @Test
    void dropRulesKillerDimensionStacksAndRejectedData() throws Exception {
        start("""
                removeDrops = ["zombie|*|1|minecraft:the_nether", "skeleton|bone"]
                extraDrops = ["skeleton|arrow|2|1|T", "skeleton|music_disc_13|3", "skeleton|diamond_sword[damage=-1]", "skeleton|diamond|1|0"]
                """);
        Mob skeleton = mob(overworld, "skeleton");
        // A zombie killer holding Looting III, so the extras test below can show looting comes
        // from any living killer, not just a player.
        Mob killer = mob(overworld, "zombie", 6.5, 5.5);
        killer.setItemSlot(EquipmentSlot.MAINHAND, lootingSword());
        // dropOnlyOnPlayerKill (on by default): another killer gets the removals only.
        assertEquals(List.of("1 rotten_flesh"), die(skeleton, killer, "bone", "rotten_flesh"));
        // The bone line removes the only drop; with no killer and player-kill-only extras on,
        // nothing is added.
        assertEquals(List.of(), die(skeleton, null, "bone"));

        // Turning the option off lets extras drop for any killer, or none; the reload takes effect
        // before the next death.
        reload(MSConfig.DROP_ONLY_ON_PLAYER_KILL, false);
        // Discs stack to 1, so three drop one by one; data the game rejects and chance 0 drop nothing.
        List<String> extras = List.of("2 arrow", "1 music_disc_13", "1 music_disc_13", "1 music_disc_13");
        assertEquals(extras, die(skeleton, null, "bone"), "no killer, no looting bonus");
        assertEquals(Set.of("2 arrow", "3 arrow", "4 arrow", "5 arrow"),
                seeds(seed -> die(seeded(skeleton, seed), killer).get(0)), "any living killer's looting counts");

        // A line for one dimension applies where the mob dies.
        assertEquals(List.of("1 bone"), die(mob(overworld, "zombie"), null, "bone"));
        // The zombie line with chance 1 removes every drop, but only in the nether; the overworld
        // zombie above keeps its bone.
        assertEquals(List.of(), die(mob(nether, "zombie"), null, "bone"));
    }

    // ----- attribute overrides -----

    @Test
    void attributeOverridesFollowTheConfigAsMobsJoin() throws Exception {
        // Lines are type, optional dimension, attribute and value; "*" matches every mob type but
        // never the player.
        start("attributeOverrides = [\"zombie|max_health|40\", \"zombie|minecraft:the_nether|max_health|10\", "
                + "\"*|armor|100\"]");
        Mob zombie = joined(mob(overworld, "zombie"));
        assertEquals(40, zombie.getMaxHealth());
        // Health is raised with the maximum only when the mob is new; loaded or rejoining mobs
        // keep their health.
        assertEquals(40, zombie.getHealth(), "a new mob starts at its raised maximum");
        // Clamped to the attribute's range: 2 + 28 is armor's top, 30.
        assertEquals(List.of(28.0), attribute(zombie, "armor").getModifiers().stream().map(m -> m.amount()).toList());

        // Taken to the nether, it keeps the lines of the dimension it spawned in; one born there gets the nether's.
        zombie = moved(zombie, nether);
        // The override is chosen by the dimension the mob spawned in, so the overworld line's 40
        // survives the trip to the nether.
        assertEquals(40, zombie.getMaxHealth());
        Mob netherBorn = joined(mob(nether, "zombie"));
        assertEquals(10, netherBorn.getMaxHealth());
        // Born in the nether, the zombie keeps the nether's 10 even after returning to the
        // overworld.
        assertEquals(10, moved(netherBorn, overworld).getMaxHealth());

        // Health 25 is set before the reload, so the assertions after the move show it is kept
        // even though the maximum goes from 40 to 50.
        zombie.setHealth(25);
        reload(MSConfig.ATTRIBUTE_OVERRIDES, List.of("zombie|max_health|50"));
        zombie = moved(zombie, overworld);
        assertEquals(50, zombie.getMaxHealth(), "the modifier changed");
        assertEquals(25, zombie.getHealth(), "a mob that joins again keeps its health");
        // Without the "*" armor line, armor falls back to the zombie's base 2 with no modifier.
        assertEquals(2, attribute(zombie, "armor").getValue(), "the armor line is gone");

        reload(MSConfig.ATTRIBUTE_OVERRIDES, List.of());
        zombie = moved(zombie, overworld);
        // An empty list leaves the base 20; the modifier's absence, not just the value, is checked
        // next.
        assertEquals(20, zombie.getMaxHealth());
        assertTrue(zombie.getAttribute(Attributes.MAX_HEALTH).getModifiers().isEmpty(), "the modifier is taken off");
    }

    /**
     * Precedence runs from "*", to a tag, to an id, to an id or tag with a dimension; a nether
     * skeleton matches both the id and tag lines for the nether and gets the id's 12, not the
     * tag's 14.
     */
    @Test
    void attributeOverrideNarrowestLineAndWhoItSkips() throws Exception {
        start("attributeOverrides = [\"*|max_health|50\", \"#minecraft:skeletons|max_health|30\", "
                + "\"skeleton|minecraft:the_nether|max_health|12\", \"#minecraft:skeletons|minecraft:the_nether|max_health|14\", "
                + "\"cow|max_health|10\"]");
        assertEquals(20, host.player.getMaxHealth(), "* never covers the player");
        assertEquals(50, joined(mob(overworld, "creeper")).getMaxHealth());
        assertEquals(30, joined(mob(overworld, "skeleton")).getMaxHealth(), "a tag is narrower than *");
        assertEquals(12, joined(mob(nether, "skeleton")).getMaxHealth(), "an id with a dimension is narrowest");
        // The cow's 10 equals its base maximum, so no modifier is added at all.
        assertTrue(joined(mob(overworld, "cow")).getAttribute(Attributes.MAX_HEALTH).getModifiers().isEmpty(),
                "a line equal to the base adds no modifier");
        // A mob saved before the mod knew it joins from disk: it gets the line but keeps its health.
        Mob old = mob(overworld, "creeper");
        // Posted with loadedFromDisk true and without adding the mob, as for a mob read from a
        // saved chunk.
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(old, overworld, true));
        assertEquals(50, old.getMaxHealth());
        assertEquals(20, old.getHealth());
    }

    // ----- damage -----

    @Test
    void damageIsTakenTimesDealt() throws Exception {
        // Lines are type, dealt, then optional taken; "?" leaves a side unset, so a narrower line
        // that leaves a side unset falls back to the broader line's value for it. 4 times 0.5
        // times 3 gives 6.
        start("damageModifiers = [\"zombie|?|0.5\", \"*|2|3\", \"skeleton|3\"]");
        // The zombie takes 0.5 (its own line over *'s 3), the skeleton deals 3 (its own over *'s 2).
        assertEquals(6F, damage(mob(overworld, "zombie"), mob(overworld, "skeleton")));
    }

    @Test
    void damageNarrowestLinePerSide() throws Exception {
        // A nether zombie takes 0.25 from its dimension line and the creeper deals 4, giving 4; in
        // the overworld the creeper takes 3 from "*" and the zombie deals 2, giving 24.
        start("damageModifiers = [\"zombie|?|0.5\", \"*|2|3\", \"creeper|4\", \"zombie|?|0.25|minecraft:the_nether\"]");
        Mob zombie = mob(overworld, "zombie");
        Mob creeper = mob(overworld, "creeper");
        // A dealt-only line doesn't hide *'s taken 3; the zombie's taken-only line leaves *'s dealt 2.
        assertEquals(24F, damage(creeper, zombie));
        assertEquals(4F * 0.25F * 4F, damage(mob(nether, "zombie"), creeper), "a dimension is narrower");
        assertEquals(2F, damage(zombie, null), "no attacker, only the taken side");
        assertEquals(2F, damage(zombie, host.player), "* never covers the player");
        // The player takes no multiplier; the zombie deals "*"'s 2, so 4 times 2 gives 8.
        assertEquals(8F, damage(host.player, zombie));
    }

    // ----- experience -----

    @Test
    void experienceScaledWithTheFractionRolled() throws Exception {
        // The zombie's own 1.5 beats "*"'s 2.
        start("experienceModifiers = [\"*|2\", \"zombie|1.5\"]");
        Mob zombie = mob(overworld, "zombie");
        // 5 x 1.5 = 7.5: 7, and one more half the time.
        assertEquals(Set.of(7, 8), seeds(seed -> experience(zombie, seed)));
    }

    @Test
    void experienceNarrowestLine() throws Exception {
        start("experienceModifiers = [\"*|2\", \"#minecraft:skeletons|0.5\", \"zombie|minecraft:the_nether|0\", "
                + "\"zombie|3\"]");
        assertEquals(Set.of(10), seeds(seed -> experience(mob(overworld, "creeper"), seed)));
        assertEquals(Set.of(2, 3), seeds(seed -> experience(mob(overworld, "skeleton"), seed)));
        assertEquals(Set.of(15), seeds(seed -> experience(mob(overworld, "zombie"), seed)));
        assertEquals(Set.of(0), seeds(seed -> experience(mob(nether, "zombie"), seed)));
        assertEquals(5, experience(host.player, 0), "* never covers the player");
    }

    // ----- despawn ranges -----

    @Test
    void despawnKeptWithinRangeOfTheNearestPlayer() throws Exception {
        // Ranges are distances to the nearest player; the zombie's 32 beats "*"'s 64, and the
        // skeleton line applies only in the nether.
        start("despawnRanges = [\"*|64\", \"zombie|32\", \"skeleton|16|minecraft:the_nether\"]");
        assertEquals(MobDespawnEvent.Result.DENY, despawn(mob(overworld, "zombie", 0.5, 20.5)));
        // At z 40.5 the zombie is beyond its 32-block range, so the listener forces a despawn.
        Mob far = mob(overworld, "zombie", 0.5, 40.5);
        assertEquals(MobDespawnEvent.Result.ALLOW, despawn(far));
        // With persistence required the listener gives no result, though the mob is still out of
        // range.
        far.setPersistenceRequired();
        assertEquals(MobDespawnEvent.Result.DEFAULT, despawn(far), "persistent mobs are left alone");
    }

    @Test
    void despawnRangeBoundNarrowestLineAndNoPlayer() throws Exception {
        start("despawnRanges = [\"*|64\", \"zombie|32\", \"skeleton|16|minecraft:the_nether\"]");
        assertEquals(MobDespawnEvent.Result.DENY, despawn(mob(overworld, "zombie", 0.5, 32.5)), "the range is inclusive");
        // In the overworld the skeleton gets "*"'s 64, not its nether line's 16, so 40 blocks
        // still keeps it.
        assertEquals(MobDespawnEvent.Result.DENY, despawn(mob(overworld, "skeleton", 0.5, 40.5)));
        assertEquals(MobDespawnEvent.Result.ALLOW, despawn(mob(overworld, "skeleton", 0.5, 64.6)));
        // The nether has no player, so no mob is within range and the listener allows the despawn.
        assertEquals(MobDespawnEvent.Result.ALLOW, despawn(mob(nether, "skeleton", 0.5, 0.5)), "no player there");
    }

    // ----- spawn light -----

    @Test
    void naturalSpawnCancelledOutsideTheLightRange() throws Exception {
        // Lines are type, minimum and maximum light; a spawn outside the range is cancelled.
        start("lightSpawnRestrictions = [\"zombie|0|7\"]");
        assertTrue(cancelled(mob(overworld, "zombie"), EntitySpawnReason.NATURAL), "daylight 15");
        // Sky darkening of 11 takes daylight 15 to 4, inside 0 to 7.
        overworld.setSkyDarken(11);
        assertFalse(cancelled(mob(overworld, "zombie"), EntitySpawnReason.NATURAL), "night 4");
        // The torch at block 5, 64, 8 is 3 blocks from the mob's block 5, 64, 5, so its 14 falls
        // to 11, above 7.
        overworld.setLightSource(new BlockPos(5, 64, 8), 14);
        assertTrue(cancelled(mob(overworld, "zombie"), EntitySpawnReason.NATURAL), "torch 11");
    }

    @Test
    void lightRangeBoundsReasonsBiomeAndDimension() throws Exception {
        // The skeleton line has "?" for dimension and applies in the desert only; the creeper line
        // applies in the nether only.
        start("lightSpawnRestrictions = [\"zombie|0|7\", \"skeleton|12|15|?|minecraft:desert\", "
                + "\"creeper|1|15|minecraft:the_nether\"]");
        overworld.setSkyDarken(8);
        // Darkening 8 gives light 7, the top of the range, so the bound is inclusive.
        assertFalse(cancelled(mob(overworld, "zombie"), EntitySpawnReason.NATURAL), "light 7 spawns");
        overworld.setSkyDarken(7);
        // Chunk generation is checked too; darkening 7 gives light 8, just out of range.
        assertTrue(cancelled(mob(overworld, "zombie"), EntitySpawnReason.CHUNK_GENERATION), "light 8");
        // Spawner spawns are not checked, so the same light 8 passes.
        assertFalse(cancelled(mob(overworld, "zombie"), EntitySpawnReason.SPAWNER));
        assertFalse(cancelled(mob(overworld, "skeleton"), EntitySpawnReason.NATURAL), "plains");
        overworld.setSkyDarken(11);
        // x 130 is in the desert, where light 4 is under the skeleton's minimum 12.
        assertTrue(cancelled(mob(overworld, "skeleton", 130.5, 5.5), EntitySpawnReason.NATURAL), "desert");
        assertFalse(cancelled(mob(overworld, "creeper"), EntitySpawnReason.NATURAL));
        // The overworld creeper at light 4 passes because its line is for the nether; the nether
        // creeper is cancelled because the nether's light there falls outside 1 to 15.
        assertTrue(cancelled(mob(nether, "creeper"), EntitySpawnReason.NATURAL));
    }

    // ----- spawn rules -----

    private static final String SPAWN_RULES = """
            removeSpawns = ["sheep|?|?|100", "zombie|?|minecraft:plains|50", "creeper|minecraft:overworld|?|100", "cow|?|?|100"]
            spawnGroupSizes = ["skeleton|?|?|2|3", "zombie|minecraft:overworld|minecraft:desert|1|1"]
            addSpawns = ["blaze|?|#minecraft:is_forest|10|6|6", "cow|?|minecraft:plains|3|1|1|T", "blaze|minecraft:the_nether|?|20|2|4"]
            maxGroupPlacement = 4
            """;

    @Test
    void spawnRulesChangeBiomesPotentialSpawnsAndGroups() throws Exception {
        // x 10 is plains, x 70 a forest, x 130 desert; the creeper's removal is for the overworld
        // only, so it stays in the built list and goes in the potential list.
        start(SPAWN_RULES);
        // Rules for every dimension, in the biomes at start: removed, thinned, resized, added (after removal).
        assertEquals("creeper 100 [4-4], zombie 48 [4-4], skeleton 100 [2-3]",
                spawns(overworld, 10, MobCategory.MONSTER, false));
        // All cows and sheep are removed, then the cow line adds cows back, so removal runs before
        // additions.
        assertEquals("cow 3 [1-1]", spawns(overworld, 10, MobCategory.CREATURE, false));
        // The forest zombie keeps its full 95, since the 50 thinning names plains; the blaze joins
        // through the forest tag.
        assertEquals("zombie 95 [4-4], creeper 100 [4-4], skeleton 100 [2-3], blaze 10 [6-6]",
                spawns(overworld, 70, MobCategory.MONSTER, false));
        // The forest has no creature spawns left once sheep and cows are removed.
        assertEquals("", spawns(overworld, 70, MobCategory.CREATURE, false));
        // Rules for one dimension, when a place's list is asked for.
        assertEquals("skeleton 100 [2-3], zombie 19 [1-1]", spawns(overworld, 130, MobCategory.MONSTER, true));
        // The nether's blaze line is for one dimension, so it shows in the potential list only.
        assertEquals("blaze 20 [2-4]", spawns(nether, 0, MobCategory.MONSTER, true));
        assertEquals("", spawns(nether, 0, MobCategory.CREATURE, true));

        // A natural spawn of a removed mob is cancelled.
        assertTrue(cancelled(mob(overworld, "sheep", 10.5, 5.5), EntitySpawnReason.NATURAL));
        // An added mob that ignores spawn rules passes the placement check it fails.
        assertTrue(EventHooks.checkSpawnPlacements(type("blaze"), overworld, EntitySpawnReason.NATURAL,
                new BlockPos(70, 64, 5), overworld.getRandom(), false));
        // The position check for that blaze succeeds as well, so both of the spawner's placement
        // checks pass.
        assertEquals(MobSpawnEvent.PositionCheck.Result.SUCCEED, NeoForge.EVENT_BUS.post(new MobSpawnEvent
                .PositionCheck(mob(overworld, "blaze", 70.5, 5.5), overworld, EntitySpawnReason.NATURAL)).getResult());

        // A group of 6 capped at 4: the leader and 3 placed around it, each a natural spawn.
        Mob leader = joined(mob(overworld, "blaze", 96.5, 96.5));
        // The blaze line's group of 6 is capped at maxGroupPlacement 4; the listener places the 3
        // others itself and returns 1 so the game adds no more.
        assertEquals(1, NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(leader, 4)).getSize());
        List<Entity> blazes = overworld.getAllEntities().stream().filter(e -> e.getType() == leader.getType()).toList();
        assertEquals(4, blazes.size());
        // Each placed blaze stands on the ground, at y 64, within 10 blocks of the leader.
        blazes.forEach(blaze -> assertTrue(blaze.distanceTo(leader) < 10 && blaze.getY() == 64, blaze.toString()));
    }

    /**
     * Spawn cancellation, weight thinning by reason, placement checks and when the group listener
     * acts, using the same rules as above.
     */
    @Test
    void spawnRemovalThinningChecksAndGroupBranches() throws Exception {
        start(SPAWN_RULES);
        assertFalse(cancelled(mob(overworld, "cow", 10.5, 5.5), EntitySpawnReason.NATURAL), "cow is added here");
        // The forest has no cow line, so the removal of all cows cancels the natural spawn there.
        assertTrue(cancelled(mob(overworld, "cow", 70.5, 5.5), EntitySpawnReason.NATURAL));
        assertFalse(cancelled(mob(overworld, "sheep", 10.5, 5.5), EntitySpawnReason.SPAWNER));
        // Chunk generation only answers to lines for its dimension.
        assertFalse(cancelled(mob(overworld, "sheep", 10.5, 5.5), EntitySpawnReason.CHUNK_GENERATION));
        // Chunk generation cancels the creeper through its overworld line, while the sheep's line
        // for every dimension is not applied to it.
        assertTrue(cancelled(mob(overworld, "creeper", 10.5, 5.5), EntitySpawnReason.CHUNK_GENERATION));
        // A fraction thins only event and patrol spawns, by a roll.
        for (EntitySpawnReason reason : List.of(EntitySpawnReason.NATURAL, EntitySpawnReason.PATROL)) {
            // A natural spawn is never cancelled, while a patrol spawn is cancelled on some seeds
            // and not on others.
            assertEquals(reason == EntitySpawnReason.NATURAL ? Set.of(false) : Set.of(true, false),
                    seeds(seed -> cancelled(seeded(mob(overworld, "zombie", 10.5, 5.5), seed), reason)));
        }

        // Natural blaze placement fails in plains, where no line adds blazes.
        assertFalse(EventHooks.checkSpawnPlacements(type("blaze"), overworld, EntitySpawnReason.NATURAL,
                new BlockPos(10, 64, 5), overworld.getRandom(), false), "not added in plains");
        // Only natural spawns get the placement bypass; a spawner spawn in the forest still fails.
        assertFalse(EventHooks.checkSpawnPlacements(type("blaze"), overworld, EntitySpawnReason.SPAWNER,
                new BlockPos(70, 64, 5), overworld.getRandom(), false));
        // The cow line in plains has no trailing T, so the game's own spawn rules still decide
        // placement.
        assertFalse(EventHooks.checkSpawnPlacements(type("cow"), overworld, EntitySpawnReason.NATURAL,
                new BlockPos(10, 64, 5), overworld.getRandom(), false), "the cow line keeps spawn rules");
        Mob buried = mob(overworld, "blaze", 70.5, 5.5);
        // Moved 4 blocks below ground, so the position check fails even for a blaze that skips
        // spawn rules.
        buried.setPos(70.5, 60, 5.5);
        assertEquals(MobSpawnEvent.PositionCheck.Result.FAIL, NeoForge.EVENT_BUS.post(
                new MobSpawnEvent.PositionCheck(buried, overworld, EntitySpawnReason.NATURAL)).getResult());
        // A cow line without the bypass leaves the position check to the game.
        assertEquals(MobSpawnEvent.PositionCheck.Result.DEFAULT, NeoForge.EVENT_BUS.post(
                new MobSpawnEvent.PositionCheck(mob(overworld, "cow", 10.5, 5.5), overworld,
                        EntitySpawnReason.NATURAL)).getResult());

        // Only a fresh leader in the level places a group; a group-size line alone also sets the size.
        Mob ticked = joined(mob(overworld, "blaze", 96.5, 96.5));
        // A leader that has ticked is not fresh, so the size stays 4 and nothing is placed.
        ticked.tickCount = 1;
        assertEquals(4, NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(ticked, 4)).getSize());
        // Not in the level, so the listener leaves the size at 4.
        assertEquals(4, NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(mob(overworld, "blaze", 96.5, 96.5), 4))
                .getSize());
        assertEquals(1, NeoForge.EVENT_BUS.post(new SpawnClusterSizeEvent(joined(mob(overworld, "zombie", 150.5,
                96.5)), 4)).getSize());
        // The unjoined blaze and ticked leader placed nothing, so only these three entities exist.
        assertEquals(3, overworld.getAllEntities().size(), "the player, the blaze and the zombie");
    }

    @Test
    void oneDimensionRulesLeaveAddedSpawnsAlone() throws Exception {
        // Overworld-only removal and group-size lines act on the potential list, where the added
        // desert blaze and creeper lines stay as written.
        start("""
                removeSpawns = ["blaze|minecraft:overworld|?"]
                spawnGroupSizes = ["creeper|minecraft:overworld|?|5|5"]
                addSpawns = ["blaze|minecraft:desert|15|2|3", "creeper|minecraft:desert|7|1|1"]
                """);
        // The vanilla creeper entry is resized to 5 to 5, while the added creeper keeps its own 1
        // to 1.
        assertEquals("zombie 19 [4-4], skeleton 100 [4-4], blaze 15 [2-3], creeper 7 [1-1], creeper 100 [5-5]",
                spawns(overworld, 130, MobCategory.MONSTER, true));
    }

    // ----- addSpawns entity data -----

    @Test
    void addSpawnDataRolledAtSpawnAndLoadedOnJoin() throws Exception {
        // The braces after the type hold entity data for mobs spawned through this line.
        start("addSpawns = [\"zombie{CustomName:'Bob',equipment:{head:{id:'minecraft:iron_helmet'}}}"
                + "|minecraft:the_nether|?|10\"]");
        Mob zombie = mob(nether, "zombie");
        zombie.setItemSlot(EquipmentSlot.MAINHAND,
                new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("bone"))));
        // Finalizing rolls the line and stores its data under PENDING rather than applying it at
        // once.
        assertFalse(cancelled(zombie, EntitySpawnReason.NATURAL));
        assertTrue(zombie.getPersistentData().contains(PENDING), "kept until it joins");
        // Joining applies the stored data, then removes the key.
        joined(zombie);
        assertEquals("Bob", zombie.getName().getString());
        assertEquals("1 minecraft:iron_helmet", zombie.getItemBySlot(EquipmentSlot.HEAD).toString());
        // The bone set before spawning is kept, so the line's data is merged into the mob's own
        // data rather than replacing it.
        assertEquals("1 minecraft:bone", zombie.getMainHandItem().toString(), "merged over the mob's own data");
        assertFalse(zombie.getPersistentData().contains(PENDING), "applied once");
    }

    @Test
    void addSpawnDataOnlyForNaturalSpawnsAndRolledAgainstTheBiome() throws Exception {
        // The Zed line adds 19 to the desert's zombie weight; the light line cancels nether spawns
        // in nether wastes whose light is under 1.
        start("""
                addSpawns = ["zombie{CustomName:'Bob'}|minecraft:the_nether|?|10", "zombie{CustomName:'Zed'}|?|minecraft:desert|19"]
                lightSpawnRestrictions = ["zombie|1|15|minecraft:the_nether|minecraft:nether_wastes"]
                """);
        for (EntitySpawnReason reason : List.of(EntitySpawnReason.NATURAL, EntitySpawnReason.SPAWN_ITEM_USE)) {
            Mob zombie = mob(nether, "zombie");
            // NATURAL is cancelled by the light line, SPAWN_ITEM_USE is not natural; neither
            // stores data.
            cancelled(zombie, reason);
            assertFalse(zombie.getPersistentData().contains(PENDING), reason + ": cancelled, or not natural");
        }
        // Desert zombies: 19 of vanilla weight and 19 added by the line, so about half get its data.
        assertEquals(Set.of(true, false), seeds(seed -> {
            Mob zombie = seeded(mob(overworld, "zombie", 130.5, 5.5), seed);
            cancelled(zombie, EntitySpawnReason.NATURAL);
            // Zed appears only when the roll picks the added line's weight over the biome's own;
            // the other seeds give zombies without the name.
            return joined(zombie).getName().getString().equals("Zed");
        }));
    }
}
