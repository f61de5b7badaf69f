// Stand-in for Minecraft's LocalPlayer: the client's own player, shown the same console as its server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;
    public final ClientPacketListener f_108617_;

    public LocalPlayer(ServerPlayer serverPlayer) {
        super(new GameProfile(serverPlayer.m_20148_(), serverPlayer.m_7755_().getString()));
        this.serverPlayer = serverPlayer;
        this.f_108617_ = new ClientPacketListener(serverPlayer.f_8906_.f_9742_);
    }

    /**
     * This stub forwards the message to the server player instead of showing it on the client's
     * own screen, as Minecraft does.
     */
    @Override
    public void m_5661_(Component message, boolean overlay) { serverPlayer.m_5661_(message, overlay); }
}
