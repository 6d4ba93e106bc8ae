// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    /** Runs the command as the clicking player. */
    record RunCommand(String command) implements ClickEvent {
    }

    /** Puts the command into the chat box to edit. */
    record SuggestCommand(String command) implements ClickEvent {
    }

    record OpenUrl(URI uri) implements ClickEvent {
    }
}
