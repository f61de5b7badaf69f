// Stand-in for Minecraft's Connection: the link between a client and the server, with the channels both ends have.
package net.minecraft.network;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

public class Connection {
    public final Set<String> channels;
    public ServerPlayer player;

    public Connection(Set<String> channels) { this.channels = channels; }
}
