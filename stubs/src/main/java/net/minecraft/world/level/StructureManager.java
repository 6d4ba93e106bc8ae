// Stand-in for Minecraft's StructureManager: the structures of a level; the flat stand-in world has none.
package net.minecraft.world.level;

public class StructureManager {
}
