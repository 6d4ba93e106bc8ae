// Stand-in for Minecraft's DataFixers: a data fixer that applies a small table of id renames by data version.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.datafix.fixes.References;

public final class DataFixers {
    /** One id rename: at data version {@code version}, ids of {@code type} named {@code from} became {@code to}. */
    private record Rename(int version, DSL.TypeReference type, String from, String to) {
    }

    /** Ascending by version; applied when a value is upgraded across the version. */
    private static final List<Rename> RENAMES = List.of(
            // 1.21.2 snapshots: boats got one entity type per wood; an untyped boat was oak.
            new Rename(4067, References.ENTITY_NAME, "minecraft:boat", "minecraft:oak_boat"),
            new Rename(4067, References.ENTITY_NAME, "minecraft:chest_boat", "minecraft:oak_chest_boat"),
            // 1.21.9 snapshots: the chain became the iron chain beside the copper chains.
            new Rename(4541, References.ITEM_NAME, "minecraft:chain", "minecraft:iron_chain"));

    private static final DataFixer FIXER = new TableFixer();

    public static DataFixer getDataFixer() {
        return FIXER;
    }

    private static final class TableFixer implements DataFixer {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            if (type == References.ITEM_STACK) {
                // An item stack is a map whose "id" is an item name.
                Optional<Dynamic<T>> id = input.get("id");
                if (id.isEmpty()) {
                    return input;
                }
                Dynamic<T> fixed = update(References.ITEM_NAME, id.get(), version, newVersion);
                return fixed.getValue().equals(id.get().getValue()) ? input : input.set("id", fixed);
            }
            Optional<String> name = input.asString().result();
            if (name.isEmpty()) {
                return input;
            }
            String current = name.get();
            for (Rename rename : RENAMES) {
                if (rename.type() == type && rename.version() > version && rename.version() <= newVersion
                        && rename.from().equals(current)) {
                    current = rename.to();
                }
            }
            return current.equals(name.get()) ? input : input.createString(current);
        }
    }
}
