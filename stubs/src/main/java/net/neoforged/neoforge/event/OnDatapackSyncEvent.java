// Stand-in for NeoForge's OnDatapackSyncEvent: posted when datapack data is sent to one joining player, or to all (player null) after a reload.
package net.neoforged.neoforge.event;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

import org.jspecify.annotations.Nullable;

public class OnDatapackSyncEvent extends Event {
    private final @Nullable ServerPlayer player;

    public OnDatapackSyncEvent(@Nullable ServerPlayer player) {
        this.player = player;
    }

    public @Nullable ServerPlayer getPlayer() {
        return player;
    }
}
