// Stand-in for Minecraft's AttributeModifier: an id, an amount and how it combines with the base.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, Operation operation) {
    public enum Operation {
        ADD_VALUE("add_value"),
        ADD_MULTIPLIED_BASE("add_multiplied_base"),
        ADD_MULTIPLIED_TOTAL("add_multiplied_total");

        private final String name;

        Operation(String name) {
            this.name = name;
        }

        public String getSerializedName() {
            return name;
        }

        public static Operation byName(String name) {
            for (Operation operation : values()) {
                if (operation.name.equals(name)) {
                    return operation;
                }
            }
            throw new IllegalArgumentException("Unknown operation " + name);
        }
    }

    public boolean is(Identifier id) {
        return this.id.equals(id);
    }
}
