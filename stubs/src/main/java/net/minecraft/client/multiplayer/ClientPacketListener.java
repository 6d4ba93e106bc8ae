// Stand-in for Minecraft's ClientPacketListener: the client's connection, knowing the server's dimensions and payload channels; commands go to the host's sink.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    private final Set<ResourceKey<Level>> levels;
    private final Set<CustomPacketPayload.Type<?>> channels = new HashSet<>();
    private final Consumer<String> commands;

    /** @param commands receives each command the player sends, without the leading slash */
    public ClientPacketListener(Set<ResourceKey<Level>> levels, Consumer<String> commands) {
        this.levels = new LinkedHashSet<>(levels);
        this.commands = commands;
    }

    public void addChannel(CustomPacketPayload.Type<?> type) {
        channels.add(type);
    }

    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return channels.contains(type);
    }

    public Set<ResourceKey<Level>> levels() {
        return Set.copyOf(levels);
    }

    public void sendCommand(String command) {
        commands.accept(command);
    }
}
