// Stand-in for Minecraft's AbstractContainerEventHandler: keeps the focused child, unfocusing the previous one.
package net.minecraft.client.gui.components.events;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerEventHandler implements ContainerEventHandler {
    private @Nullable GuiEventListener focused;

    @Override
    public @Nullable GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(@Nullable GuiEventListener listener) {
        focused = moveFocus(focused, listener);
    }

    /** Unfocuses the old listener and focuses the new one, unless they are the same; returns the new one. */
    public static <T extends GuiEventListener> @Nullable T moveFocus(@Nullable GuiEventListener old,
            @Nullable T listener) {
        if (old != listener) {
            if (old != null) {
                old.setFocused(false);
            }
            if (listener != null) {
                listener.setFocused(true);
            }
        }
        return listener;
    }
}
