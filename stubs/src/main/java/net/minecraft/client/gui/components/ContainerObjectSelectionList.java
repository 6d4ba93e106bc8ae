// Stand-in for Minecraft's ContainerObjectSelectionList: a list whose entries hold widgets and route input and focus to them.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

import org.jspecify.annotations.Nullable;

public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>>
        extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E>
            implements ContainerEventHandler {
        private @Nullable GuiEventListener focused;

        public abstract List<? extends NarratableEntry> narratables();

        @Override
        public @Nullable GuiEventListener getFocused() {
            return focused;
        }

        @Override
        public void setFocused(@Nullable GuiEventListener listener) {
            focused = AbstractContainerEventHandler.moveFocus(focused, listener);
        }

        @Override
        public void setFocused(boolean focused) {
            super.setFocused(focused);
            ContainerEventHandler.super.setFocused(focused);
        }
    }
}
