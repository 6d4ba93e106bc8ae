// Stand-in for Minecraft's References: the data fixer type references DataUpgrade uses.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

/**
 * Holds just three type references, far fewer than Minecraft's References.
 */
public final class References {
    public static final DSL.TypeReference ENTITY_NAME = reference("entity_name");
    public static final DSL.TypeReference ITEM_NAME = reference("item_name");
    public static final DSL.TypeReference ITEM_STACK = reference("item_stack");

    private static DSL.TypeReference reference(String name) {
        return new DSL.TypeReference() {
            @Override
            public String typeName() {
                return name;
            }

            @Override
            public String toString() {
                return "@" + name;
            }
        };
    }
}
