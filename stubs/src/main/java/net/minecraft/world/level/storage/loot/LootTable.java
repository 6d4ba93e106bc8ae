// Stand-in for Minecraft's LootTable: a loot table kept as its JSON definition, which DIRECT_CODEC writes back out.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;

public class LootTable {
    /** The table of a key that names no table: it drops nothing. */
    public static final LootTable EMPTY = new LootTable(new JsonObject());

    /** The table as its JSON object, converted to or from the ops' format. */
    public static final Codec<LootTable> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootTable, T>> decode(DynamicOps<T> ops, T input) {
            JsonElement json = ops.convertTo(JsonOps.INSTANCE, input);
            if (!json.isJsonObject()) {
                return DataResult.error(() -> "A loot table must be an object: " + json);
            }
            return DataResult.success(Pair.of(new LootTable(json.getAsJsonObject()), ops.empty()));
        }

        @Override
        public <T> DataResult<T> encode(LootTable table, DynamicOps<T> ops, T prefix) {
            if (prefix != null && !prefix.equals(ops.empty())) {
                return DataResult.error(() -> "A loot table is encoded on its own, not into " + prefix);
            }
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, table.json.deepCopy()));
        }
    };

    private final JsonObject json;

    public LootTable(JsonObject json) {
        this.json = json.deepCopy();
    }
}
