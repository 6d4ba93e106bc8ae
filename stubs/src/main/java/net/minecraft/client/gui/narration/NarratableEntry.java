// Stand-in for Minecraft's NarratableEntry: marks an element the narrator can describe.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
