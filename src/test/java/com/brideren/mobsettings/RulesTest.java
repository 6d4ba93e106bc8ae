/*
 * Checks how each Rules list turns one config line into a record, and how it refuses a bad line by
 * returning null. One ExampleHost is started for the whole class over a temporary config
 * directory. Its registry access is shared by the biome helper and by the template calls that
 * build entity data or item stacks. The tests cover the defaults for fields left out or written as
 * "?", the matching of entity, dimension and biome fields, the lines that are refused, and the
 * cache behind REMOVE_DROPS.get(), which parses again only after MSConfig.REMOVE_DROPS is set to a
 * new list.
 */
package com.brideren.mobsettings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {
    @TempDir
    static Path config;
    static ExampleHost host;
    /**
     * Only set once start has run; biome() and the template data()/create() checks all resolve
     * through it.
     */
    static RegistryAccess registries;

    @BeforeAll
    static void start() {
        // Must run before any test, since the server's registries only exist once the host is up.
        host = ExampleHost.start(config);
        registries = host.server.registryAccess();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * For example, mc("zombie") gives minecraft:zombie, the id form the parsers produce for names
     * written without a namespace.
     */
    private static Identifier mc(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    /**
     * Returns the registry's own instance, so tests can compare it with assertSame against the
     * entity a parser resolved.
     */
    private static EntityType<?> type(String path) {
        return BuiltInRegistries.ENTITY_TYPE.getValue(mc(path));
    }

    private static Holder<Biome> biome(ResourceKey<Biome> key) {
        // orElseThrow makes a missing biome key fail the test at once, instead of passing a null
        // holder to matches().
        return registries.lookupOrThrow(Registries.BIOME).get(key).orElseThrow();
    }

    /** The entity field read the way every entity list reads it. */
    private static Rules.EntityRule entity(String field) {
        // despawnRanges is borrowed because its line is just entity|range; 32 is an accepted
        // range, so any null here comes from the entity field alone.
        return Rules.DESPAWN_RANGES.parse(field + "|32").entity();
    }

    @Test
    void spawnListsFormsAndDefaults() {
        // The two-field form: weight 20 is set and every other field is left out, so min and max
        // default to 1, spawn rules are off and there is no template.
        Rules.AddSpawn zombie = Rules.ADD_SPAWNS.parse("zombie|20");
        assertSame(type("zombie"), zombie.entity());
        assertEquals(20, zombie.weight());
        assertEquals(1, zombie.min());
        assertEquals(1, zombie.max());
        assertFalse(zombie.useSpawnRules());
        assertNull(zombie.template());
        // Fields run weight|min|max|use_spawn_rules; "?" leaves max unset, so it takes min's 3,
        // and T turns spawn rules on.
        Rules.AddSpawn cow = Rules.ADD_SPAWNS.parse("cow|10|3|?|T");
        assertEquals(3, cow.max(), "max group defaults to the min group");
        assertTrue(cow.useSpawnRules());

        // The {...} data is the template, without the keys that belong to the spawned mob.
        CompoundTag data = Rules.ADD_SPAWNS.parse("zombie{NoAI:1b,id:'minecraft:cow',Pos:[1d,2d,3d],"
                + "UUID:[I;1,2,3,4],Motion:[0d,0d,0d],Rotation:[0f,0f]}|5").template().data(registries);
        assertTrue(data.contains("NoAI"));
        // Each key that belongs to the spawned mob is checked on its own; passing the key as the
        // message names the one that survived.
        for (String key : List.of("id", "Pos", "UUID", "Motion", "Rotation")) {
            assertFalse(data.contains(key), key);
        }
        // Equipment the registries reject gives no data; the line is kept.
        assertNull(Rules.ADD_SPAWNS.parse("zombie{equipment:{head:{id:'minecraft:nope'}}}|5").template()
                .data(registries));

        // removeSpawns: keep is what a percent leaves; nothing without one.
        assertEquals(0.5, Rules.REMOVE_SPAWNS.parse("zombie|50").keep(), 1e-9);
        // With no percent the keep fraction is 0.0, so every matching spawn is removed;
        // "zombie|50" above keeps half, 50 / 100 = 0.5.
        assertEquals(0.0, Rules.REMOVE_SPAWNS.parse("creeper|minecraft:plains").keep());
        assertNull(Rules.REMOVE_SPAWNS.parse("*"), "a bare * is ignored");
        // Entity, dimension and biome all given as "*": the entity rule has the lowest
        // specificity, 0, and with no percent nothing is kept.
        Rules.RemoveSpawn all = Rules.REMOVE_SPAWNS.parse("*|*|*");
        assertEquals(0, all.entity().specificity());
        assertEquals(0.0, all.keep());

        // A single number sets both ends of the group, so min and max are both 4.
        Rules.GroupSize group = Rules.GROUP_SIZES.parse("sheep|4");
        assertEquals(4, group.min());
        assertEquals(4, group.max());
    }

    @Test
    void dropListsFormsAndDefaults() {
        // With "*" as the item, item() is null, meaning every drop; chance defaults to 1.0 and the
        // missing dimension is null, which matches every dimension.
        Rules.RemoveDrop every = Rules.REMOVE_DROPS.parse("*|*");
        assertNull(every.item(), "item * is every drop");
        assertEquals(1.0, every.chance());
        assertNull(every.dimension());
        // Here the chance is a fraction from 0 to 1, unlike the 0–100 percent that removeSpawns
        // takes.
        Rules.RemoveDrop bone = Rules.REMOVE_DROPS.parse("skeleton|bone|0.5");
        assertSame(BuiltInRegistries.ITEM.getValue(mc("bone")), bone.item());
        assertEquals(0.5, bone.chance());

        // Fields after the item run count|chance|looting; all are left out here, giving 1 item at
        // chance 1.0 with no Looting bonus.
        Rules.ExtraDrop plain = Rules.EXTRA_DROPS.parse("zombie|diamond");
        assertEquals(1, plain.count());
        assertEquals(1.0, plain.chance());
        assertFalse(plain.looting());
        assertNull(plain.template());
        Rules.ExtraDrop set = Rules.EXTRA_DROPS.parse("zombie|diamond|2|0.25|T");
        assertEquals(2, set.count());
        assertEquals(0.25, set.chance());
        assertTrue(set.looting());

        // [components] give a template of the item; the game may still reject the data when it drops.
        Rules.ExtraDrop sword = Rules.EXTRA_DROPS.parse("zombie|diamond_sword[]");
        assertSame(BuiltInRegistries.ITEM.getValue(mc("diamond_sword")), sword.item());
        assertSame(sword.item(), sword.template().create(registries).getItem());
        // The parser takes the unknown component; the refusal only shows when create() returns
        // null against the live registries.
        Rules.ExtraDrop rejected = Rules.EXTRA_DROPS.parse("zombie|diamond_sword[nosuch_component=1]");
        assertNotNull(rejected.template());
        assertNull(rejected.template().create(registries));
    }

    @Test
    void modifierListsFormsAndDefaults() {
        Rules.DamageModifier dealt = Rules.DAMAGE_MODIFIERS.parse("zombie|1.5");
        assertEquals(1.5, dealt.dealt());
        // Only dealt is given, so taken stays null rather than a 1.0 multiplier.
        assertNull(dealt.taken(), "an unset side is left as it is");
        // "?" skips dealt, so only the taken side, 2.0, is set.
        assertEquals(2.0, Rules.DAMAGE_MODIFIERS.parse("player|?|2").taken());
        assertNull(Rules.DAMAGE_MODIFIERS.parse("zombie"), "at least one of dealt and taken");

        // With both bounds left out, the range is the full light scale, 0 to 15.
        Rules.LightRestriction light = Rules.LIGHT_SPAWN_RESTRICTIONS.parse("zombie");
        assertEquals(0, light.min());
        assertEquals(15, light.max());

        // With two fields the number is the multiplier and the dimension is null; with three, as
        // in the next assert, the middle field is the dimension.
        Rules.ExperienceModifier xp = Rules.EXPERIENCE_MODIFIERS.parse("zombie|2");
        assertNull(xp.dimension());
        assertEquals(2.0, xp.multiplier());
        assertEquals(mc("the_end"), Rules.EXPERIENCE_MODIFIERS.parse("*|the_end|0").dimension());

        Rules.AttributeOverride health = Rules.ATTRIBUTE_OVERRIDES.parse("zombie|max_health|40");
        assertTrue(health.attribute().is(mc("max_health")));
        assertNull(health.dimension());
        assertEquals(40.0, health.value());
        // A four-field line puts the dimension second, before the attribute and the value.
        assertEquals(mc("the_nether"), Rules.ATTRIBUTE_OVERRIDES.parse("zombie|the_nether|armor|4").dimension());
    }

    @Test
    void entityFormsSpecificityAndThePlayer() {
        // The player is in the set to show where matchesMob and matches differ.
        EntityType<?> zombie = type("zombie"), skeleton = type("skeleton"), cow = type("cow"), player = type("player");

        Rules.EntityRule id = entity("zombie");
        Rules.EntityRule tag = entity("#minecraft:undead");
        Rules.EntityRule namespace = entity("minecraft:*");
        Rules.EntityRule any = entity("*");
        // The four entity forms rank from an exact id at 3, down through tag and namespace, to "*"
        // at 0.
        assertEquals(List.of(3, 2, 1, 0), List.of(id.specificity(), tag.specificity(), namespace.specificity(),
                any.specificity()));

        assertTrue(Rules.matches(id, zombie));
        assertFalse(Rules.matches(id, skeleton));
        assertTrue(Rules.matches(tag, skeleton), "a tag covers the members of its nested tags");
        assertFalse(Rules.matches(tag, cow));
        assertTrue(Rules.matches(namespace, cow));
        // A namespace wildcard matches only its own namespace, so othermod:* leaves the cow out.
        assertFalse(Rules.matches(entity("othermod:*"), cow));
        assertTrue(Rules.matches(any, cow));

        // Only minecraft:player itself covers the player in matchesMob; matches has no exception.
        assertFalse(Rules.matchesMob(any, player));
        assertFalse(Rules.matchesMob(namespace, player));
        assertTrue(Rules.matchesMob(any, cow));
        assertTrue(Rules.matchesMob(entity("player"), player));
        assertTrue(Rules.matches(any, player));
    }

    @Test
    void dimensionAndBiomeMatching() {
        Identifier overworld = mc("overworld"), nether = mc("the_nether");
        // The dimension overload of matches treats a null rule dimension as a match for any level.
        assertTrue(Rules.matches(null, nether), "no dimension is every dimension");
        assertTrue(Rules.matches(nether, nether));
        assertFalse(Rules.matches(nether, overworld));

        // "*" in the dimension field parses to null, the same every-dimension value as leaving it
        // out; "?" keeps the default chance.
        assertNull(Rules.REMOVE_DROPS.parse("zombie|bone|?|*").dimension());
        assertEquals(nether, Rules.REMOVE_DROPS.parse("zombie|bone|?|the_nether").dimension());
        // Dimension ids are not checked against the loaded levels, so an unknown namespace is kept
        // as written.
        assertEquals(Identifier.fromNamespaceAndPath("othermod", "sky"),
                Rules.REMOVE_DROPS.parse("zombie|bone|?|othermod:sky").dimension(), "taken as written");

        Holder<Biome> plains = biome(Biomes.PLAINS), forest = biome(Biomes.FOREST), desert = biome(Biomes.DESERT);
        // "*" in the biome field matches every biome; the dimension "*" becomes null as above.
        Rules.BiomeRule any = Rules.REMOVE_SPAWNS.parse("zombie|*|*").biome();
        assertTrue(any.matches(desert));
        assertNull(Rules.REMOVE_SPAWNS.parse("zombie|*|*").dimension());
        // Dimension left unset with "?", biome given as a bare id that is resolved in the
        // minecraft namespace.
        Rules.BiomeRule one = Rules.REMOVE_SPAWNS.parse("zombie|?|forest").biome();
        assertTrue(one.matches(forest));
        assertFalse(one.matches(plains));
        // lightSpawnRestrictions fields run entity|min|max|dimension|biome; a biome tag matches
        // the biomes in it, so forest passes and desert fails.
        Rules.BiomeRule tagged = Rules.LIGHT_SPAWN_RESTRICTIONS.parse("zombie|0|7|overworld|#minecraft:is_forest").biome();
        assertTrue(tagged.matches(forest));
        assertFalse(tagged.matches(desert));
        // Unlike entity and item ids, a biome id is not checked against the registry.
        assertEquals(Identifier.fromNamespaceAndPath("othermod", "land"),
                Rules.ADD_SPAWNS.parse("zombie|othermod:land|10").biome().id(), "a biome id is taken as written");
    }

    @Test
    void invalidLinesAreRefused() {
        assertNull(Rules.DESPAWN_RANGES.parse("nosuchmob|32"), "unknown entity");
        assertNull(Rules.REMOVE_DROPS.parse("zombie|nosuchitem"), "unknown item");
        // Components in brackets are refused in removeDrops, which compares item ids alone.
        assertNull(Rules.REMOVE_DROPS.parse("zombie|bone[damage=1]"), "removeDrops matches ids only");
        assertNull(Rules.ATTRIBUTE_OVERRIDES.parse("zombie|nosuch_attribute|1"), "unknown attribute");
        assertNull(Rules.DESPAWN_RANGES.parse("zombie{NoAI:1b}|32"), "entity data only in addSpawns");
        // A despawnRanges line is entity|range with at most one more field, so a fourth field
        // refuses the whole line.
        assertNull(Rules.DESPAWN_RANGES.parse("zombie|32|overworld|extra"), "too many fields");

        // addSpawns takes a single entity of a spawning category; a MISC mob like the armor stand
        // and a tag are both refused.
        assertNull(Rules.ADD_SPAWNS.parse("armor_stand|10"), "MISC mob");
        assertNull(Rules.ADD_SPAWNS.parse("#minecraft:undead|10"), "addSpawns needs one entity");
        assertNull(Rules.ADD_SPAWNS.parse("zombie"), "weight is required");
        // A weight of 0 is refused as well, so a spawn entry always carries a positive weight.
        assertNull(Rules.ADD_SPAWNS.parse("zombie|0"));
        assertNull(Rules.ADD_SPAWNS.parse("zombie|10|3|2"), "max below min");
        assertNull(Rules.ADD_SPAWNS.parse("zombie|10|1|1|yes"), "use_spawn_rules is T or F");

        // Each of these lines sits just outside one range check, so one refused field is enough to
        // drop the line.
        assertNull(Rules.REMOVE_DROPS.parse("zombie|bone|1.5"), "chance above 1");
        assertNull(Rules.EXTRA_DROPS.parse("zombie|diamond|0"), "count below 1");
        // The third field of an extraDrops line is the count, which has to be a whole number.
        assertNull(Rules.EXTRA_DROPS.parse("zombie|diamond|1.5"), "count not whole");
        assertNull(Rules.REMOVE_SPAWNS.parse("zombie|101"), "percent above 100");
        assertNull(Rules.DAMAGE_MODIFIERS.parse("zombie|1001"), "dealt above 1000");
        assertNull(Rules.DAMAGE_MODIFIERS.parse("zombie|?|-1"), "taken below 0");
        assertNull(Rules.EXPERIENCE_MODIFIERS.parse("zombie|1001"), "multiplier above 1000");
        // NaN is refused even though, as a number, it is neither above nor below any limit.
        assertNull(Rules.EXPERIENCE_MODIFIERS.parse("zombie|NaN"), "not a finite number");
        assertNull(Rules.LIGHT_SPAWN_RESTRICTIONS.parse("zombie|0|16"), "light above 15");
        assertNull(Rules.LIGHT_SPAWN_RESTRICTIONS.parse("zombie|8|7"), "min light above max");
        assertNull(Rules.DESPAWN_RANGES.parse("zombie|-1"), "range below 0");
    }

    @Test
    void cacheParsesAgainOnlyWhenTheListChanges() {
        // Four lines: valid, unknown item, blank, and an all-wildcard line; only the first and
        // last survive parsing.
        MSConfig.REMOVE_DROPS.set(List.of("zombie|rotten_flesh", "zombie|nosuchitem", "", "*|*"));
        List<Rules.RemoveDrop> rules = Rules.REMOVE_DROPS.get();
        assertEquals(2, rules.size(), "the invalid and blank lines are left out");
        assertNotNull(rules.get(0).item());
        assertNull(rules.get(1).item(), "in the order of the lines");
        // The same list object comes back, which shows the cached result was reused and not parsed
        // again.
        assertSame(rules, Rules.REMOVE_DROPS.get(), "not parsed again while unchanged");

        MSConfig.REMOVE_DROPS.set(List.of("skeleton|bone"));
        // Setting a different list makes get() parse again; only the skeleton's bone rule is left.
        assertEquals(List.of(BuiltInRegistries.ITEM.getValue(mc("bone"))),
                Rules.REMOVE_DROPS.get().stream().map(Rules.RemoveDrop::item).toList());
        // Emptied because the host is shared by every test in the class, so later tests see no
        // removeDrops rules.
        MSConfig.REMOVE_DROPS.set(List.of());
    }
}
