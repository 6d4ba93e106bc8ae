// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection and the chat lines it was sent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    /** Set by the host when the player joins. */
    public ServerGamePacketListenerImpl connection;
    private final List<Component> systemMessages = new ArrayList<>();
    private @Nullable Consumer<Component> chatListener;

    public ServerPlayer(EntityType<? extends Player> type, ServerLevel level, String name) {
        super(type, level, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    /** A chat line for this player: kept in order and handed to the chat listener, if any. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
        if (chatListener != null) {
            chatListener.accept(message);
        }
    }

    public List<Component> getSystemMessages() {
        return Collections.unmodifiableList(systemMessages);
    }

    /** Where the host shows the player's chat lines (the example host prints them). */
    public void setChatListener(@Nullable Consumer<Component> chatListener) {
        this.chatListener = chatListener;
    }
}
