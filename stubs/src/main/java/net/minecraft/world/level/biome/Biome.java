// Stand-in for Minecraft's Biome: its environment attributes (natural spawns among them), as set and as modified.
package net.minecraft.world.level.biome;

import net.minecraft.world.attribute.EnvironmentAttributeMap;

public final class Biome {
    private final EnvironmentAttributeMap attributes;
    private EnvironmentAttributeMap modified;

    public Biome(EnvironmentAttributeMap attributes) {
        this.attributes = attributes;
        this.modified = attributes;
    }

    /** The attributes the biome was defined with. */
    public EnvironmentAttributeMap getEnvironmentAttributes() {
        return attributes;
    }

    /** The attributes after the biome modifiers ran (the defined ones until then). */
    public EnvironmentAttributeMap getModifiedEnvironmentAttributes() {
        return modified;
    }

    /** Called by the host once the biome modifiers have been applied. */
    public void setModifiedEnvironmentAttributes(EnvironmentAttributeMap modified) {
        this.modified = modified;
    }
}
