/*
 * Pins down SpawnLines, the static helpers that read and rewrite the pipe-separated config lines.
 * split, fieldId and fieldData take a line and one field apart without breaking data held in
 * braces, brackets or quotes. The short-form methods lay each list's lines out in full order by
 * inserting ? placeholders. The upgrade methods move a trailing dimension from the older layout
 * into the second field. Each test calls the static methods directly on literal lines, and the
 * tests share no state.
 */
package com.brideren.mobsettings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class SpawnLinesTest {

    @Test
    void splitKeepsFieldsAndData() {
        // Empty fields and surrounding spaces survive split, and an empty line gives one empty
        // field rather than none, so field 0 exists even then.
        assertArrayEquals(new String[] {"zombie", "", "?", " 10 "}, SpawnLines.split("zombie||?| 10 "));
        assertArrayEquals(new String[] {""}, SpawnLines.split(""));

        // A | inside entity data, item components or quotes belongs to its field.
        String add = "minecraft:zombie{CustomName:'a|b',equipment:{head:{id:'minecraft:iron_helmet'}}}|minecraft:overworld|?|20";
        String[] fields = SpawnLines.split(add);
        assertEquals(4, fields.length);
        assertEquals("minecraft:zombie{CustomName:'a|b',equipment:{head:{id:'minecraft:iron_helmet'}}}", fields[0]);
        // Joining the fields with | gives back the exact line, so split loses nothing and a line
        // can be rebuilt from its fields.
        assertEquals(add, String.join("|", fields));
        String drop = "zombie|diamond_sword[custom_name='\"x|y\"',lore=[\"p|q\"]]|1|0.5";
        assertEquals("diamond_sword[custom_name='\"x|y\"',lore=[\"p|q\"]]", SpawnLines.split(drop)[1]);
        assertEquals(drop, String.join("|", SpawnLines.split(drop)));

        // The id is everything before the data; together they are the field.
        assertEquals("minecraft:diamond_sword", SpawnLines.fieldId("minecraft:diamond_sword[damage=100]"));
        assertEquals("[damage=100]", SpawnLines.fieldData("minecraft:diamond_sword[damage=100]"));
        assertEquals("zombie", SpawnLines.fieldId("zombie{NoAI:1b}"));
        assertEquals("{NoAI:1b}", SpawnLines.fieldData("zombie{NoAI:1b}"));
        assertEquals("#minecraft:skeletons", SpawnLines.fieldId("#minecraft:skeletons"));
        assertEquals("", SpawnLines.fieldData("#minecraft:skeletons"));
        // A field that starts with data has an empty id, so a caller can't count on the id being
        // non-empty.
        assertEquals("", SpawnLines.fieldId("{NoAI:1b}"));

        // Commas split components only outside nesting and quotes.
        assertEquals(List.of("damage=100", "enchantments={sharpness:5,looting:3}", "lore=['a,b']", "custom_name=\"x,y\""),
                SpawnLines.splitComponents("damage=100,enchantments={sharpness:5,looting:3},lore=['a,b'],custom_name=\"x,y\""));
        // An empty component string yields an empty list, not a list holding one empty component.
        assertEquals(List.of(), SpawnLines.splitComponents(""));

        assertTrue(SpawnLines.isDefault(""));
        // Blank and ? (spaces trimmed) both mean the default, while * is a value of its own and is
        // not treated as a default.
        assertTrue(SpawnLines.isDefault(" ? "));
        assertFalse(SpawnLines.isDefault("*"));
        assertEquals("zombie|1||", SpawnLines.pad("zombie|1", 4));
        // pad appends empty fields up to the count, so zombie|1 padded to four fields gains two
        // empty ones. It never drops fields from a longer line.
        assertEquals("a|b|c", SpawnLines.pad("a|b|c", 2));
    }

    @Test
    void shortFormsAreLaidOutInFullOrder() {
        // Spawn lists: the ids between the entity and the first number are the locations.
        assertEquals("zombie|?|?|20", SpawnLines.addSpawn("zombie|20"));
        assertEquals("othermod:forest_beast|?|minecraft:forest|20|1|2",
                SpawnLines.addSpawn("othermod:forest_beast|minecraft:forest|20|1|2"));
        assertEquals("blaze|minecraft:the_nether|?|10|1|3", SpawnLines.addSpawn("blaze|minecraft:the_nether|?|10|1|3"));
        assertEquals("cow|overworld|#minecraft:is_forest|10|2|4|T", SpawnLines.addSpawn("cow|overworld|#minecraft:is_forest|10|2|4|T"));
        // The | inside the quoted data is not a field break, so 5 is still read as the first
        // number.
        assertEquals("zombie{a:'x|1'}|?|?|5", SpawnLines.addSpawn("zombie{a:'x|1'}|5"));

        assertEquals("creeper|?|minecraft:plains", SpawnLines.removeSpawn("creeper|minecraft:plains"));
        assertEquals("zombie|?|?|50", SpawnLines.removeSpawn("zombie|50"));
        assertEquals("zombie|minecraft:the_nether|?", SpawnLines.removeSpawn("zombie|minecraft:the_nether|?"));
        assertEquals("*|*|*", SpawnLines.removeSpawn("*|*|*"));
        // A bare mob is padded to mob|?|?, the three fields a removeSpawns line holds.
        assertEquals("zombie|?|?", SpawnLines.removeSpawn("zombie"));

        assertEquals("zombie|?|?|1|1", SpawnLines.groupSize("zombie|1|1"));
        assertEquals("sheep|overworld|#minecraft:is_forest|4|8", SpawnLines.groupSize("sheep|overworld|#minecraft:is_forest|4|8"));

        // attributeOverrides and experienceModifiers may leave the dimension out.
        assertEquals("zombie|?|max_health|40", SpawnLines.attribute("zombie|max_health|40"));
        assertEquals("zombie|the_nether|attack_damage|6", SpawnLines.attribute("zombie|the_nether|attack_damage|6"));
        assertEquals("zombie|?|2", SpawnLines.experience("zombie|2"));
        assertEquals("*|the_end|0", SpawnLines.experience("*|the_end|0"));

        // Only the bare * (with nothing set after it) is the ignored removeSpawns line.
        assertTrue(SpawnLines.removesEverything("*"));
        // Spaces around * and default-valued fields after it still count as bare.
        assertTrue(SpawnLines.removesEverything(" * |?|"));
        assertFalse(SpawnLines.removesEverything("*|*|*"));
        // A number after * sets something, so this line is not the ignored one.
        assertFalse(SpawnLines.removesEverything("*|50"));
        assertFalse(SpawnLines.removesEverything("zombie"));
    }

    @Test
    void upgradesMoveTheTrailingDimension() {
        assertEquals("zombie|minecraft:the_nether|minecraft:nether_wastes|10|1|3",
                SpawnLines.upgradeAdd("zombie|minecraft:nether_wastes|10|1|3|minecraft:the_nether"));
        assertEquals("zombie|minecraft:the_nether|?|10",
                SpawnLines.upgradeAdd("zombie|10|minecraft:the_nether"));
        assertEquals("zombie|minecraft:overworld|?|20|1|2|T", SpawnLines.upgradeAdd("zombie|minecraft:overworld|?|20|1|2|T"));
        // With no trailing dimension the line comes back unchanged even though it is still short,
        // so upgrading does not also fill in placeholders.
        assertEquals("zombie|minecraft:forest|20|1|2", SpawnLines.upgradeAdd("zombie|minecraft:forest|20|1|2"));

        assertEquals("zombie|minecraft:the_nether|minecraft:plains|50",
                SpawnLines.upgradeRemove("zombie|minecraft:plains|50|minecraft:the_nether"));
        assertEquals("zombie|minecraft:the_nether|?|?", SpawnLines.upgradeRemove("zombie|?|?|minecraft:the_nether"));
        // A trailing ? is moved like a named dimension here, where a count (50) comes right before
        // it.
        assertEquals("zombie|?|plains|50", SpawnLines.upgradeRemove("zombie|plains|50|?"));
        assertEquals("zombie|overworld|#minecraft:is_forest|50", SpawnLines.upgradeRemove("zombie|overworld|#minecraft:is_forest|50"));
        // Ending in ? after a non-number, this line is left as it is, unlike zombie|plains|50|?
        // above.
        assertEquals("zombie|overworld|plains|?", SpawnLines.upgradeRemove("zombie|overworld|plains|?"));
        assertEquals("creeper|minecraft:plains", SpawnLines.upgradeRemove("creeper|minecraft:plains"));

        assertEquals("zombie|minecraft:the_nether|generic.attack_damage|6",
                SpawnLines.upgradeAttribute("zombie|generic.attack_damage|6|minecraft:the_nether"));
        assertEquals("zombie|the_nether|attack_damage|6", SpawnLines.upgradeAttribute("zombie|the_nether|attack_damage|6"));
        // A three-field attribute line has no dimension to move and stays as written.
        assertEquals("zombie|max_health|40", SpawnLines.upgradeAttribute("zombie|max_health|40"));
    }
}
