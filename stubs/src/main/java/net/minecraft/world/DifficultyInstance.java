// Stand-in for Minecraft's DifficultyInstance: the difficulty in effect at a place (nothing here reads it).
package net.minecraft.world;

public class DifficultyInstance {
}
