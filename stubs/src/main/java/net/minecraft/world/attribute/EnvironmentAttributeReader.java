// Stand-in for Minecraft's EnvironmentAttributeReader: reads an attribute's value at a position of a level.
package net.minecraft.world.attribute;

import net.minecraft.core.BlockPos;

public interface EnvironmentAttributeReader {
    <V> V getValue(EnvironmentAttribute<V> attribute, BlockPos pos);
}
