// Stand-in for Minecraft's NarratableEntry: an element that can tell the narrator about itself.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
    default void updateNarration(NarrationElementOutput output) {
    }
}
