/*
 * Drives the mod's client screens end to end, the way a player would. Each test writes a config
 * file into a temporary folder, starts an ExampleHost on it, then presses buttons and types into
 * boxes. It then checks the screens that result, the in-memory MSConfig lists and the file on
 * disk. The static helpers all act on whatever screen MC.gui currently shows, so each step works
 * on the screen the previous press opened. start must run first in every test, because stop shuts
 * down the host that start created.
 */
package com.brideren.mobsettings.client;

import static org.junit.jupiter.api.Assertions.*;

import com.brideren.mobsettings.MSConfig;
import com.brideren.mobsettings.MobNetwork;
import com.brideren.thedragonlib.client.config.RuleListScreen;
import host.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.AlertScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.PermissionSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client jobs on the stand-in client, driven through the screens as a player would. */
class ClientJobsTest {
    /**
     * One client instance serves all tests, and its current screen is global state that every
     * helper below reads.
     */
    static final Minecraft MC = Minecraft.getInstance();
    static final Component DONE = Component.translatable("gui.done");
    static final Component CANCEL = Component.translatable("gui.cancel");
    static final Component ITEM = Component.translatable("mobsettings.ui.field.item");
    static final Component DAMAGE = data("damage");
    /**
     * JUnit gives each test a fresh folder, so one test's config file never reaches another.
     */
    @TempDir
    Path dir;
    ExampleHost host;
    ConfigurationScreen.ConfigurationSectionScreen section;

    @AfterEach
    void stop() {
        host.stop();
    }

    /** A world whose config file holds these lines (TOML). */
    void start(String... toml) throws Exception {
        // The version line is written ahead of the test's own lines, which are joined one per row
        // as TOML keys.
        Files.writeString(dir.resolve("mobsettings-common.toml"), "configVersion = 2\n" + String.join("\n", toml));
        host = ExampleHost.start(dir);
    }

    String file() throws Exception {
        return Files.readString(dir.resolve("mobsettings-common.toml"));
    }

    /** The config screen from the factory MobSettingsClient registered, over parent. */
    Screen openConfig(Screen parent) {
        MC.gui.setScreen(parent);
        // The factory registered on the mod container builds the screen over the parent, and
        // orElseThrow fails the test if there is none.
        MC.gui.setScreen(host.container.getCustomExtension(IConfigScreenFactory.class).orElseThrow()
                .createScreen(host.container, parent));
        return screen();
    }

    /** The config's section screen, then the editor of one list. */
    void openList(String key) {
        openConfig(new Screen(Component.literal("Mods")) {});
        // The first button on the config screen opens the section screen, as the cast on the next
        // line requires. Widgets are then looked up there by config key, and the key's button
        // opens that list's editor.
        all(Button.class).getFirst().onPress();
        section = (ConfigurationScreen.ConfigurationSectionScreen) screen();
        ((Button) section.elements().get(key).widget()).onPress();
    }

    static Screen screen() {
        return MC.gui.screen();
    }

    /** Every widget of the screen of this class, nested lists included. */
    static <T> List<T> all(Class<T> type) {
        List<T> out = new ArrayList<>();
        walk(screen().children(), type, out);
        return out;
    }

    static <T> void walk(List<? extends GuiEventListener> children, Class<T> type, List<T> out) {
        for (GuiEventListener child : children) {
            // Both checks run for each child, so a container that is itself of the wanted type is
            // collected and its children are searched as well.
            if (type.isInstance(child)) out.add(type.cast(child));
            if (child instanceof ContainerEventHandler c) walk(c.children(), type, out);
        }
    }

    static Button button(Component label) {
        // Labels are compared as whole components, so a translatable label must be built with the
        // same key and arguments as on screen. The first match in widget order wins.
        return all(Button.class).stream().filter(b -> b.getMessage().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label + " on " + screen()));
    }

    static void press(Component label) {
        Button b = button(label);
        // A disabled button fails the test here instead of being pressed, so each press also
        // checks that a player could click it.
        assertTrue(b.active, "inactive " + label);
        b.onPress();
    }

    static void press(String label) {
        press(Component.literal(label));
    }

    /** The first button whose label or tooltip contains the text (any case). */
    static Button find(String text) {
        // The label and tooltip are joined and lowercased, but text is not, so callers must pass
        // lower-case text. The first button in widget order wins.
        return all(Button.class).stream().filter(b -> (b.getMessage().getString()
                + (b.getTooltip() == null ? "" : b.getTooltip().message().getString())).toLowerCase().contains(text))
                .findFirst().orElseThrow(() -> new AssertionError("nothing with " + text + " on " + screen()));
    }

    static EditBox box(Component label) {
        return all(EditBox.class).stream().filter(b -> b.getMessage().equals(label)).findFirst().orElseThrow();
    }

    /** Selects all of the box's text and types over it. */
    static void type(EditBox box, String text) {
        box.setFocused(true);
        // Ctrl+A then Backspace (GLFW key codes 65 and 259) empty the box before each code point
        // is typed in.
        box.keyPressed(new KeyEvent(65, 0, KeyEvent.MOD_CONTROL));
        box.keyPressed(new KeyEvent(259, 0, 0));
        text.codePoints().forEach(c -> box.charTyped(new CharacterEvent(c)));
        box.setFocused(false);
    }

    static void ctrl(int key) {
        // Sends a Ctrl chord to the whole screen; the tests use 90 (Z) to undo and 89 (Y) to redo.
        screen().keyPressed(new KeyEvent(key, 0, KeyEvent.MOD_CONTROL));
    }

    static List<String> shown() {
        // Each call renders a fresh frame, so the texts reflect the screen as it is right now.
        return MC.gui.render(0, 0).texts();
    }

    static boolean shows(int color, String text) {
        // Matches text drawn in exactly this ARGB colour; an empty text matches any string drawn
        // in that colour.
        return MC.gui.render(0, 0).drawn().stream().anyMatch(t -> t.color() == color && t.text().contains(text));
    }

    static Component ui(String key, String fallback) {
        return Component.translatableWithFallback("mobsettings.ui." + key, fallback);
    }

    static Component field(String name) {
        // A field label falls back to the field's own name: field("count") is the key
        // mobsettings.ui.field.count with the fallback count.
        return ui("field." + name, name);
    }

    static Component data(String key) {
        return Component.translatable("mobsettings.ui.data." + key);
    }

    // ----- config screen -----

    @Test
    void configScreen() throws Exception {
        start("extraDrops = [\"minecraft:zombie|minecraft:diamond\"]");
        Screen parent = new Screen(Component.literal("Mods")) {};
        openList("extraDrops");
        // The section screen of the list being edited is the mod's own subclass.
        assertInstanceOf(MobSettingsConfigScreen.class, section);
        // Version numbers get no editor; other numbers do.
        assertFalse(section.elements().containsKey("configVersion"));
        assertFalse(section.elements().containsKey("dataVersion"));
        // maxGroupPlacement, a plain number, gets an EditBox as its widget.
        assertInstanceOf(EditBox.class, section.elements().get("maxGroupPlacement").widget());

        assertInstanceOf(RuleListScreen.class, screen());
        press(ui("rules.edit", "Edit"));
        type(box(field("count")), "3");
        type(box(field("chance")), "0.5");
        press(DONE);
        // The list screen describes the edited line in words, with count 3 and chance 0.5 shown as
        // 50%.
        assertTrue(shown().stream().anyMatch(t -> t.contains("3") && t.contains("50%")), "the edited line's sentence");
        press(DONE);
        // The first Done leaves the line editor and the second leaves the list editor, landing on
        // the same section screen.
        assertSame(section, screen());
        // The list value changes on Done, but the file only changes once the section closes below.
        assertEquals(List.of("minecraft:zombie|minecraft:diamond|3|0.5"), MSConfig.EXTRA_DROPS.getRaw());
        section.onClose();
        assertTrue(file().contains("extraDrops = [\"minecraft:zombie|minecraft:diamond|3|0.5\"]"));

        // An untouched list is not written back: a hand edit of the file meanwhile stays.
        openList("extraDrops");
        // The file is rewritten behind the open list editor. Done is pressed with no change, so
        // closing must keep the 9.
        Files.writeString(dir.resolve("mobsettings-common.toml"), file().replace("maxGroupPlacement = 64", "maxGroupPlacement = 9"));
        press(DONE);
        section.onClose();
        assertTrue(file().contains("maxGroupPlacement = 9"));

        // On a remote server an operator edits; anyone else gets the alert, whose button goes back.
        MC.joinWorld(MC.getConnection(), MC.level, MC.player, null);
        assertInstanceOf(ConfigurationScreen.class, openConfig(parent));
        // With the player's starting permissions the editor opens; after this change the same
        // factory returns an alert instead.
        MC.player.setPermissions(PermissionSet.ALL);
        assertInstanceOf(AlertScreen.class, openConfig(parent));
        // The alert's first button leads back to the parent given to openConfig.
        all(Button.class).getFirst().onPress();
        assertSame(parent, screen());
    }

    // ----- data editors -----

    @Test
    void dataEditors() throws Exception {
        start("extraDrops = [\"minecraft:zombie|minecraft:diamond_sword\"]",
                "addSpawns = [\"minecraft:zombie|?|?|10\"]");
        openList("extraDrops");
        press(ui("rules.edit", "Edit"));
        // Kept so the test can check that cancelling the item editor returns to this same line
        // editor.
        Screen line = screen();
        press(data("button"));
        assertInstanceOf(ItemDataScreen.class, screen());
        type(box(DAMAGE), "x");
        // A non-number damage disables Done and draws a message naming the field in that colour.
        assertFalse(button(DONE).active);
        assertTrue(shows(0xFFFF5555, "damage"), "the validation message");
        type(box(DAMAGE), "5");
        press(data("copyAll"));
        // Copy all gives the line's item id followed by its components in brackets.
        assertEquals("minecraft:diamond_sword[damage=5]", MC.keyboardHandler.getClipboard());
        MC.keyboardHandler.setClipboard("/give @p minecraft:iron_helmet[damage=7] 2");
        press(data("pasteAll"));
        // Only the data is taken from a pasted /give command: damage=7 comes over, but the helmet
        // id and the count 2 do not.
        assertEquals("7", box(DAMAGE).getValue(), "the pasted data, on the line's own item");
        // Ctrl+Z takes the paste back to damage 5 and Ctrl+Y redoes it, so a paste is a single
        // undo step.
        ctrl(90);
        assertEquals("5", box(DAMAGE).getValue());
        ctrl(89);
        assertEquals("7", box(DAMAGE).getValue());
        press(data("apply"));
        // Apply has already written to the line, so Cancel leaves the editor with damage=7 kept in
        // the item box.
        press(CANCEL);
        assertSame(line, screen());
        assertEquals("minecraft:diamond_sword[damage=7]", box(field("item")).getValue());
        press(data("button"));
        type(box(DAMAGE), "8");
        type(box(data("name")), "Sword");
        press(DONE);
        press(DONE);
        // Three Done presses close the item editor, the line editor and the list editor in turn;
        // the name is stored as custom_name after damage.
        press(DONE);
        assertEquals(List.of("minecraft:zombie|minecraft:diamond_sword[damage=8,custom_name=\"Sword\"]"),
                MSConfig.EXTRA_DROPS.getRaw());

        openList("addSpawns");
        press(ui("rules.edit", "Edit"));
        press(data("button"));
        assertInstanceOf(EntityDataScreen.class, screen());
        type(box(Component.translatable("mobsettings.ui.slot.head")), "minecraft:iron_helmet");
        type(box(data("dropChance")), "0.5");
        press(DONE);
        String entity = box(field("entity")).getValue();
        // Entity data goes onto the entity field as braces after the id, and the rest of the line
        // stays untouched.
        assertTrue(entity.startsWith("minecraft:zombie{") && entity.contains("minecraft:iron_helmet")
                && entity.contains("0.5"), entity);
        press(DONE);
        press(DONE);
        assertEquals(List.of(entity + "|?|?|10"), MSConfig.ADD_SPAWNS.getRaw());
    }

    // ----- lookup picker -----

    @Test
    void lookupPicker() throws Exception {
        // The removeSpawns line gives the picker a config line for the zombie in the nether.
        start("addSpawns = [\"minecraft:zombie|minecraft:overworld|minecraft:desert|19|4|4\"]",
                "removeSpawns = [\"minecraft:zombie|minecraft:the_nether|?\"]");
        openList("addSpawns");
        press(ui("rules.pick", "Pick\u2026"));
        // Every mob, with the server's biome count and the config's line count.
        String zombie = find("minecraft:zombie").getTooltip().message().getString();
        // The tooltip holds the server's biome count and the config's line count; the test checks
        // only for the digits 3 and 1.
        assertTrue(zombie.contains("3") && zombie.contains("1"), zombie);
        find("minecraft:zombie").onPress();
        // The server's spawns of the mob, the one already in the list marked, and the config's line.
        assertFalse(find("desert").active);
        find("forest").onPress();
        find("nether").onPress();
        // The Add label carries the number of selected entries, so it must be built with 2 to
        // match.
        press(lookup("addSelected", 2));
        press(DONE);
        // The forest line takes the server's spawn values. The nether line, from the removeSpawns
        // line, keeps ? as its biome and gets the new-line defaults 10|1|4.
        assertEquals(List.of("minecraft:zombie|minecraft:overworld|minecraft:desert|19|4|4",
                "minecraft:zombie|minecraft:overworld|minecraft:forest|95|4|4",
                "minecraft:zombie|minecraft:the_nether|?|10|1|4"), MSConfig.ADD_SPAWNS.getRaw());
    }

    static Component lookup(String key, Object... args) {
        return Component.translatable("mobsettings.ui.lookup." + key, args);
    }

    // ----- inspect screen -----

    @Test
    void inspectScreen() throws Exception {
        // The inspect screen sits behind a config switch, so it is turned on first. The added line
        // is in short form, with desert as its biome and weight 7.
        start("experimentalInspectScreen = true",
                "addSpawns = [\"minecraft:zombie{equipment:{head:{id:'minecraft:iron_helmet'}}}|minecraft:desert|7\"]");
        // By type: the plain mob, then the addSpawns line's variant.
        host.run("mobsettings inspect type minecraft:zombie");
        assertInstanceOf(MobViewScreen.class, screen());
        press("Spawns");
        assertTrue(shown().stream().anyMatch(t -> t.contains("desert") && t.contains("7")), "the added spawn");
        press("Equipment");
        find("1/2").onPress();
        // find fails when the label is missing, so this call alone checks that the second variant
        // exists.
        find("2/2"); // the line's variant, wearing its helmet
        press("Edit item\u2026");
        assertEquals("minecraft:iron_helmet", box(ITEM).getValue());
        type(box(DAMAGE), "3");
        press(DONE);
        // Copy line puts the variant's full addSpawns line, edited helmet included, on the
        // clipboard.
        press("Copy line");
        String line = MC.keyboardHandler.getClipboard();
        assertTrue(line.startsWith("minecraft:zombie{") && line.contains("iron_helmet") && line.contains("3")
                && line.endsWith("}|minecraft:desert|7"), line);
        press("Save to config");
        // Replace overwrites the existing line instead of adding a second one, so the list holds
        // only the copied line.
        press("Replace");
        assertEquals(List.of(line), MSConfig.ADD_SPAWNS.getRaw());
        // In the TOML file the line sits inside a quoted string, so its double quotes are escaped.
        assertTrue(file().contains(line.replace("\"", "\\\"")));
        assertTrue(shows(0xFF7CFC7C, "1"), "the server's answer");

        // Live: the gear goes onto the mob, and print to chat runs the chat inspect.
        host.run("summon minecraft:zombie");
        host.run("mobsettings inspect");
        press("Equipment");
        press("Edit item\u2026");
        type(box(ITEM), "minecraft:iron_helmet");
        press(DONE);
        press("Apply to mob");
        // The zombie summoned above is the only Mob in the overworld, so the first match is that
        // zombie.
        Mob zombie = (Mob) host.overworld.getAllEntities().stream().filter(e -> e instanceof Mob).findFirst().orElseThrow();
        assertEquals("minecraft:iron_helmet", BuiltInRegistries.ITEM.getKey(zombie.getItemBySlot(EquipmentSlot.HEAD).getItem()).toString());
        // Applying gear also marks the mob as requiring persistence.
        assertTrue(zombie.isPersistenceRequired());
        press("Overview");
        int before = host.player.getSystemMessages().size();
        press("Print to chat");
        // Print to chat closes the screen, and only the messages added after the press are
        // searched.
        assertNull(screen());
        assertTrue(host.player.getSystemMessages().subList(before, host.player.getSystemMessages().size()).stream()
                .anyMatch(c -> c.getString().contains("plains")), "the live mob's chat inspect");
    }

    // ----- what the jobs rest on -----

    /** The mod's rule types in the list editor: each list's own errors, grouping, defaults and field layout. */
    @Test
    void ruleLines() throws Exception {
        // Each list holds a line meant to fail or to group: the bare *, a zombie damage line with
        // no value, an item with a non-number damage, and two zombie spawns, one of them with
        // data.
        start("removeSpawns = [\"*\", \"minecraft:cow|minecraft:desert\"]", "damageModifiers = [\"minecraft:zombie\"]",
                "extraDrops = [\"minecraft:zombie|minecraft:diamond_sword[damage=x]\"]",
                "addSpawns = [\"minecraft:zombie{PersistenceRequired:1b}|?|?|10\", \"minecraft:zombie|?|?|20\"]");
        openList("removeSpawns");
        // An error line shows the line, an em dash, then the translated error.
        assertTrue(shown().contains("* \u2014 " + Component.translatable("mobsettings.ui.error.removesEverything").getString()));
        // A single location after the mob is its biome.
        all(Button.class).get(2).onPress();
        assertEquals("", box(field("dimension")).getValue());
        assertEquals("minecraft:desert", box(field("biome")).getValue());
        openList("damageModifiers");
        assertTrue(shown().contains("minecraft:zombie \u2014 " + Component.translatable("mobsettings.ui.error.noDamage").getString()));
        openList("extraDrops");
        assertTrue(shown().stream().anyMatch(t -> t.startsWith("minecraft:zombie|minecraft:diamond_sword[damage=x] \u2014 ")));

        // Lines of one mob, with or without data, are grouped; a new line starts from the defaults.
        openList("addSpawns");
        assertTrue(shown().stream().anyMatch(t -> t.endsWith("(2)")), "the zombie group");
        press(ui("rules.add", "Add"));
        // A new addSpawns line starts as six boxes: entity, dimension and biome empty, then weight
        // 10, min 1 and max 4.
        assertEquals(List.of("", "", "", "10", "1", "4"), all(EditBox.class).stream().map(EditBox::getValue).toList());
        type(box(field("entity")), "*");
        assertFalse(button(DONE).active, "addSpawns names one mob");
        type(box(field("entity")), "minecraft:cow");
        press(DONE);
        press(DONE);
        // The new line comes third, after the file's two lines, with the empty dimension and biome
        // written as ?.
        assertEquals("minecraft:cow|?|?|10|1|4", MSConfig.ADD_SPAWNS.getRaw().get(2));

        // Entity groups offered from the menu, then in a world: the world's own tags.
        ClientPacketListener connection = MC.getConnection();
        ClientLevel level = MC.level;
        LocalPlayer player = MC.player;
        MC.disconnect();
        openList("removeDrops");
        press(ui("rules.add", "Add"));
        press(ui("rules.choose", "Choose\u2026"));
        // With no world, the chooser still offers entity groups, raiders among them.
        find("#minecraft:raiders");
        MC.joinWorld(connection, level, player, host.server);
        openList("removeDrops");
        press(ui("rules.add", "Add"));
        press(ui("rules.choose", "Choose\u2026"));
        find("#minecraft:undead");
        // In the world only its own tags are offered, so raiders is absent.
        assertThrows(AssertionError.class, () -> find("#minecraft:raiders"), "not a tag of this world");
    }

    /** The data editors' slot editor, undo history, refused paste, discard check and clearing. */
    @Test
    void dataEditorSteps() throws Exception {
        // The entity data carries a name and a helmet, so the editor opens with both filled in.
        start("addSpawns = [\"minecraft:zombie{CustomName:'Bob',equipment:{head:{id:'minecraft:iron_helmet'}}}|?|?|10\"]");
        openList("addSpawns");
        press(ui("rules.edit", "Edit"));
        Screen line = screen();
        press(data("button"));
        Screen entity = screen();
        assertEquals("Bob", box(data("name")).getValue());
        // A slot's item editor takes a pasted item whole.
        press("...");
        MC.keyboardHandler.setClipboard("minecraft:diamond_sword[damage=2]");
        press(data("pasteAll"));
        press(DONE);
        Component head = Component.translatable("mobsettings.ui.slot.head");
        assertEquals("minecraft:diamond_sword[damage=2]", box(head).getValue());
        // Ctrl+Z undoes the whole slot change as one step.
        ctrl(90);
        assertEquals("minecraft:iron_helmet", box(head).getValue());
        // An edit after an undo replaces what could be redone.
        press(CommonComponents.OPTION_OFF);
        ctrl(89);
        ctrl(90);
        assertEquals("minecraft:iron_helmet", box(head).getValue());
        // button() fails if no button has this label, so this checks that the toggle reads off
        // again.
        button(CommonComponents.OPTION_OFF); // persistence off again
        type(box(data("name")), "Al");
        MC.keyboardHandler.setClipboard("nonsense");
        press(data("pasteAll"));
        assertEquals("Al", box(data("name")).getValue());
        // Any text in the error colour counts, and the name box still holds Al, so the paste
        // changed nothing.
        assertTrue(shows(0xFFFF5555, ""), "the refused paste");
        // Leaving with edits asks first: Cancel keeps them, Discard drops them.
        press(CANCEL);
        press(CANCEL);
        assertSame(entity, screen());
        assertEquals("Al", box(data("name")).getValue());
        press(CANCEL);
        // Cancel followed by Discard leaves without the edits, so the line still holds Bob.
        press(data("discard"));
        assertSame(line, screen());
        assertTrue(box(field("entity")).getValue().contains("Bob"));
        // Cleared data leaves the bare mob, not {}.
        press(data("button"));
        press(data("clearAll"));
        all(Button.class).getFirst().onPress();
        press(DONE);
        // With all data cleared, the entity field is the bare id rather than minecraft:zombie{}.
        assertEquals("minecraft:zombie", box(field("entity")).getValue());
    }

    static final Component PICK = ui("rules.pick", "Pick\u2026");

    /**
     * Matched by substring, since the title can hold more than the key's text.
     */
    static boolean titled(String key) {
        return screen().getTitle().getString().contains(lookup(key).getString());
    }

    /** The picker's catch-all line, each refusal, and the config's lines when the server can't be asked. */
    @Test
    void lookupRefusals() throws Exception {
        start("removeSpawns = [\"minecraft:cow|minecraft:forest\"]");
        openList("removeDrops");
        press(PICK);
        find("minecraft:skeleton").onPress();
        // The catch-all entry for removeDrops yields the line mob|*.
        press(lookup("everything.removeDrops"));
        press(lookup("addSelected", 1));
        press(DONE);
        assertEquals(List.of("minecraft:skeleton|*"), MSConfig.REMOVE_DROPS.getRaw());

        // The server refuses a player who isn't an operator there; the client offers no picker to one.
        host.player.setPermissions(PermissionSet.ALL);
        openList("addSpawns");
        press(PICK);
        assertTrue(titled("operatorsOnly"));
        // The refusal screen leaves Cancel as its only active button.
        assertEquals(List.of(CANCEL), all(Button.class).stream().filter(b -> b.active).map(Button::getMessage).toList());
        MC.player.setPermissions(PermissionSet.ALL);
        openList("addSpawns");
        // Once the client player has the same permissions, Pick is disabled before any request is
        // sent.
        assertFalse(button(PICK).active);

        // Without the server's channel, or without a world: says why, and the config's lines can still be added.
        MC.player.setPermissions(PermissionSet.OWNER);
        ClientPacketListener connection = MC.getConnection();
        // The new connection is built with an empty channel set, so the server's channel is
        // missing and the picker reports noServerMod.
        MC.joinWorld(new ClientPacketListener(Set.of(), command -> {}), MC.level, MC.player, host.server);
        openList("addSpawns");
        press(PICK);
        assertTrue(titled("noServerMod"));
        find("minecraft:cow").onPress();
        // Picking a mob keeps the same title, and only the config's lines are offered.
        assertTrue(titled("noServerMod"));
        find("cow").onPress();
        press(lookup("addSelected", 1));
        press(DONE);
        // The added line takes its biome from the removeSpawns forest line and the defaults 10|1|4
        // for everything else.
        assertEquals(List.of("minecraft:cow|?|minecraft:forest|10|1|4"), MSConfig.ADD_SPAWNS.getRaw());
        // Joining with a null player gives the noWorld title.
        MC.joinWorld(connection, MC.level, null, host.server);
        openList("addSpawns");
        press(PICK);
        assertTrue(titled("noWorld"));
    }

    /** The inspect screen's unchanged save, paste, close check, refused apply and empty view. */
    @Test
    void inspectSteps() throws Exception {
        start("experimentalInspectScreen = true", "addSpawns = [\"minecraft:zombie|minecraft:desert|7\"]");
        host.run("mobsettings inspect type minecraft:zombie");
        press("Equipment");
        find("1/2").onPress();
        press("Save to config");
        // Saving a variant equal to its line opens no confirmation, so the view stays.
        assertInstanceOf(MobViewScreen.class, screen(), "the line already has this gear: nothing to confirm");
        MC.keyboardHandler.setClipboard("minecraft:skeleton{equipment:{head:{id:'minecraft:iron_helmet'}}}|?|?|5");
        press("Paste");
        // Reset all becomes active because the pasted helmet differs from the view's gear.
        assertTrue(button(Component.literal("Reset all")).active, "the pasted helmet");
        Screen view = screen();
        press("Close");
        // Close asks first because of the unsaved paste, and Cancel returns to the same view with
        // the paste kept.
        press(CANCEL);
        assertSame(view, screen());
        assertTrue(button(Component.literal("Reset all")).active, "kept after Cancel");

        host.run("summon minecraft:zombie");
        host.run("mobsettings inspect");
        press("Equipment");
        press("Edit item\u2026");
        type(box(ITEM), "minecraft:iron_helmet");
        press(DONE);
        Screen live = screen();
        // Removing every mob before Apply makes the server refuse, and the button is enabled again
        // once that answer arrives.
        host.overworld.getAllEntities().stream().filter(e -> e instanceof Mob).forEach(e -> e.discard());
        press("Apply to mob");
        assertTrue(shows(0xFFFF6B6B, ""), "the server's refusal");
        assertTrue(button(Component.literal("Apply to mob")).active, "no longer waiting");

        // A view without variants opens nothing.
        MobNetwork.ViewInfo info = new MobNetwork.ViewInfo(List.of(), List.of(), List.of(), List.of());
        // A view with no variants leaves the current screen in place.
        ClientView.receive(new MobNetwork.ViewData(false, "minecraft:zombie", -1, "minecraft:overworld", List.of(), info));
        assertSame(live, screen());

        // An answer that comes after switching versions is kept by the version that was saved.
        host.run("mobsettings inspect type minecraft:zombie");
        press("Equipment");
        // Outgoing packets are dropped from here on, so Add gets no reply until one is fed in by
        // hand below.
        ClientPacketDistributor.setHandler(payload -> {});
        press("Add to config");
        press("Add");
        find("1/2").onPress();
        String other = find("2/2").getMessage().getString();
        // Index 1 is the second addSpawns line; the answer goes to the version that was saved
        // (1/2), not the one selected now.
        ClientView.receive(new MobNetwork.ViewEditResult(false, true, "Added", 1, "minecraft:zombie|minecraft:overworld|?|10"));
        assertEquals(other, find("2/2").getMessage().getString());
        find("2/2").onPress();
        assertTrue(find("1/2").getMessage().getString().contains("addSpawns line 2"));
    }
}
