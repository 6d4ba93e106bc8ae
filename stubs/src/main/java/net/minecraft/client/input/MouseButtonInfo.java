// Stand-in for Minecraft's MouseButtonInfo: which mouse button (0 = left) and the modifier bits held.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
