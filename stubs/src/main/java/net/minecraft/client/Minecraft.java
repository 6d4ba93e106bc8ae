// Stand-in for Minecraft's client: one instance with the gui (current screen), font, clipboard, and, once the host joins a world, the local player, client level, connection and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * A single client, created lazily, whose player, level, connection and integrated server are set
 * only by joinWorld. disconnect clears them all and closes the current screen.
 */
public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    private @Nullable ClientPacketListener connection;
    private @Nullable MinecraftServer singleplayerServer;

    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public void joinWorld(ClientPacketListener connection, ClientLevel level, LocalPlayer player,
            @Nullable MinecraftServer server) {
        this.connection = connection;
        this.level = level;
        this.player = player;
        this.singleplayerServer = server;
    }

    public void disconnect() {
        gui.setScreen(null);
        player = null;
        level = null;
        connection = null;
        singleplayerServer = null;
    }
}
