// Stand-in for Minecraft's ServerPlayer: a player on the server, whose messages go to the console.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, GameProfile profile, Connection connection) {
        super(profile);
        this.server = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(connection);
        connection.player = this;
    }

    /** Sends a message; true puts it over the hotbar. */
    public void m_240418_(Component message, boolean overlay) { server.print("[" + m_7755_().getString() + "] " + message.getString()); }

    @Override
    public void m_5661_(Component message, boolean overlay) { m_240418_(message, overlay); }

    public MinecraftServer m_20194_() { return server; }
}
