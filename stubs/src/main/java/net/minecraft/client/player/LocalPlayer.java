// Stand-in for Minecraft's LocalPlayer: the client's own player, with its connection to the server.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener connection;

    public LocalPlayer(EntityType<? extends Player> type, ClientLevel level, String name,
            ClientPacketListener connection) {
        super(type, level, name);
        this.connection = connection;
    }
}
