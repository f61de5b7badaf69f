// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission level.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    /** player is null for the server itself. */
    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** Reports a failure. */
    public void m_81352_(Component message) { tell(message); }

    /** Reports a success. */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { tell(message.get()); }

    /**
     * Failures print unstyled and allowLogging is ignored, unlike Minecraft, which colours
     * failures red and echoes logged successes to operators.
     */
    private void tell(Component message) {
        if (player != null) player.m_213846_(message);
        else server.print("[server] " + message.getString());
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public MinecraftServer m_81377_() { return server; }
}
