/*
 * Lets a client player claim or unclaim a chunk from a map view by sending a packet over a
 * dedicated network channel, and applies the change on the server. claimChunkFromMap and
 * unclaimChunkFromMap run on the client and check faction membership and admin rights against the
 * client's FactionData. If the server has the channel, they send a MapClaimChunkMessage or
 * MapUnclaimChunkMessage carrying two ints. Each message's handler runs on the server thread,
 * repeats the checks against server data, edits the faction's claimed-chunk strings, saves and
 * broadcasts the new claims. CHANNEL is shared state that both sides must register identically.
 */
package com.example.factions.client;

import com.example.factions.Factions;
import com.example.factions.events.FactionDataSyncHandler;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Handles map interactions for claiming/unclaiming territory.
 */
@Mod.EventBusSubscriber(modid = "factions", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class MapInteractionHandler {
    
    // Channel for claiming from map
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both version predicates accept any string, so a connection is not refused over
     * PROTOCOL_VERSION; whether the server has this channel at all is checked separately before
     * each send.
     */
    public static SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("factions", "map"),
        () -> PROTOCOL_VERSION,
        s -> true,
        s -> true
    );
    
    static {
        // Register messages
        CHANNEL.messageBuilder(MapClaimChunkMessage.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .decoder(MapClaimChunkMessage::decode)
                .encoder(MapClaimChunkMessage::encode)
                .consumerMainThread(MapClaimChunkMessage::handle)
                .add();
                
        // Discriminators 0 and 1 identify the two packet types on the wire; client and server both
        // run this static block, so changing an id on one side only would make packets decode as
        // the wrong type.
        CHANNEL.messageBuilder(MapUnclaimChunkMessage.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .decoder(MapUnclaimChunkMessage::decode)
                .encoder(MapUnclaimChunkMessage::encode)
                .consumerMainThread(MapUnclaimChunkMessage::handle)
                .add();
    }
    
    /**
     * Attempt to claim a chunk from the map.
     */
    public static void claimChunkFromMap(int chunkX, int chunkZ) {
        // Returns silently when there is no local player, so nothing is checked or sent.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        // These checks use the client's copy of faction data and only decide whether to send; the
        // server checks everything again on receipt.
        String playerFaction = FactionData.getPlayerFaction(player.m_20148_());
        if (playerFaction == null) {
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You are not in a faction!"), false);
            return;
        }
        
        Faction faction = FactionData.getFaction(playerFaction);
        // A missing faction and a non-admin player share one message here, whereas the server
        // handler reports them separately.
        if (faction == null || !faction.isAdmin(player.m_20148_())) {
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You must be a faction admin to claim territory!"), false);
            return;
        }
        
        // Send message to server
        if (CHANNEL.isRemotePresent(player.f_108617_.m_104910_())) {
            // Only the two chunk coordinates travel; the server works out the player and faction
            // from the packet's sender.
            CHANNEL.sendToServer(new MapClaimChunkMessage(chunkX, chunkZ));
        } else {
            // Reached when the server has not registered the "factions:map" channel, so no packet
            // is sent.
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Cannot claim chunks: server does not support map interaction."), false);
        }
    }
    
    /**
     * Attempt to unclaim a chunk from the map.
     */
    public static void unclaimChunkFromMap(int chunkX, int chunkZ) {
        // Same gating as claimChunkFromMap; only the messages and the packet type differ.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        
        String playerFaction = FactionData.getPlayerFaction(player.m_20148_());
        if (playerFaction == null) {
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You are not in a faction!"), false);
            return;
        }
        
        Faction faction = FactionData.getFaction(playerFaction);
        if (faction == null || !faction.isAdmin(player.m_20148_())) {
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You must be a faction admin to unclaim territory!"), false);
            return;
        }
        
        // Send message to server
        if (CHANNEL.isRemotePresent(player.f_108617_.m_104910_())) {
            CHANNEL.sendToServer(new MapUnclaimChunkMessage(chunkX, chunkZ));
        } else {
            player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Cannot unclaim chunks: server does not support map interaction."), false);
        }
    }
    
    /**
     * Message for claiming a chunk
     */
    public static class MapClaimChunkMessage {
        /**
         * Chunk coordinates, not block coordinates; encode writes chunkX then chunkZ and decode
         * reads them back in that order.
         */
        private int chunkX;
        private int chunkZ;
        
        /**
         * This no-argument constructor leaves both coordinates at 0; decode does not use it.
         */
        public MapClaimChunkMessage() {
        }
        
        public MapClaimChunkMessage(int chunkX, int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
        
        public static void encode(MapClaimChunkMessage msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.chunkX);
            buf.writeInt(msg.chunkZ);
        }
        
        public static MapClaimChunkMessage decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the first int read becomes chunkX,
            // matching encode's write order.
            return new MapClaimChunkMessage(buf.readInt(), buf.readInt());
        }
        
        public static void handle(MapClaimChunkMessage msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // The work is queued onto the server thread, where faction data is read and changed;
            // getSender gives the player whose connection sent the packet, and the work is skipped
            // when it is null.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) {
                    handleClaimChunk(player, msg.chunkX, msg.chunkZ);
                }
            });
            // Marks the packet consumed right away, before the queued work has run.
            context.setPacketHandled(true);
        }
        
        private static void handleClaimChunk(ServerPlayer player, int chunkX, int chunkZ) {
            // Re-runs the client's checks on server data in this order: membership, faction
            // existence, admin rights, then chunk state; the first failing check messages the
            // player and returns with nothing changed.
            UUID playerUUID = player.m_20148_();
            String playerFaction = FactionData.getPlayerFaction(playerUUID);
            
            if (playerFaction == null) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You are not in a faction!"), false);
                return;
            }
            
            Faction faction = FactionData.getFaction(playerFaction);
            if (faction == null) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Your faction no longer exists!"), false);
                return;
            }
            
            if (!faction.isAdmin(playerUUID)) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You must be a faction admin to claim territory!"), false);
                return;
            }
            
            ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
            // Claims are stored as "x,z" strings, e.g. ChunkPos(3, -7) gives "3,-7"; this text
            // must match the format held in getClaimedChunks for contains, add and remove to find
            // it.
            String chunkStr = chunk.f_45578_ + "," + chunk.f_45579_;
            
            // Check if chunk is already claimed by this faction
            if (faction.getClaimedChunks().contains(chunkStr)) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Your faction already owns this chunk!"), false);
                return;
            }
            
            // Check if faction has enough power
            // Claims are held to the faction's power, as with /f claim: power 5 allows 5 chunks.
            if (faction.getClaimedChunks().size() >= faction.getPower()) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Your faction doesn't have enough power to claim this chunk!"), false);
                return;
            }
            
            // Check if chunk is claimed by another faction
            Faction claimingFaction = FactionData.getFactionByChunk(chunk);
            // A chunk with no owner (null) or owned by this same faction passes; only ownership by
            // a different faction name blocks the claim.
            if (claimingFaction != null && !claimingFaction.getName().equals(playerFaction)) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "This chunk is already claimed by " + claimingFaction.getName() + "!"), false);
                return;
            }
            
            // Claim the chunk
            faction.getClaimedChunks().add(chunkStr);
            // The claim is persisted before the broadcast, so clients are told about a change that
            // has already been saved.
            FactionData.save();
            
            // Broadcast the updated claims
            FactionDataSyncHandler.broadcastFactionClaimsUpdate(playerFaction);
            
            player.m_5661_(Component.m_237113_(ChatFormatting.GREEN + "Chunk claimed for " + faction.getName() + "!"), false);
            // The log line records the player, the chunk key and the faction name for each
            // successful claim.
            Factions.LOGGER.info(player.m_7755_().getString() + " claimed chunk " + chunkStr + " for faction " + playerFaction);
        }
    }
    
    /**
     * Message for unclaiming a chunk
     */
    public static class MapUnclaimChunkMessage {
        private int chunkX;
        private int chunkZ;
        
        public MapUnclaimChunkMessage() {
        }
        
        public MapUnclaimChunkMessage(int chunkX, int chunkZ) {
            this.chunkX = chunkX;
            this.chunkZ = chunkZ;
        }
        
        public static void encode(MapUnclaimChunkMessage msg, FriendlyByteBuf buf) {
            buf.writeInt(msg.chunkX);
            buf.writeInt(msg.chunkZ);
        }
        
        public static MapUnclaimChunkMessage decode(FriendlyByteBuf buf) {
            return new MapUnclaimChunkMessage(buf.readInt(), buf.readInt());
        }
        
        public static void handle(MapUnclaimChunkMessage msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) {
                    handleUnclaimChunk(player, msg.chunkX, msg.chunkZ);
                }
            });
            context.setPacketHandled(true);
        }
        
        /**
         * Unlike claiming, there is no power check, and ownership is judged only by this faction's
         * own claimed set, not by getFactionByChunk.
         */
        private static void handleUnclaimChunk(ServerPlayer player, int chunkX, int chunkZ) {
            UUID playerUUID = player.m_20148_();
            String playerFaction = FactionData.getPlayerFaction(playerUUID);
            
            if (playerFaction == null) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You are not in a faction!"), false);
                return;
            }
            
            Faction faction = FactionData.getFaction(playerFaction);
            if (faction == null) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Your faction no longer exists!"), false);
                return;
            }
            
            if (!faction.isAdmin(playerUUID)) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "You must be a faction admin to unclaim territory!"), false);
                return;
            }
            
            ChunkPos chunk = new ChunkPos(chunkX, chunkZ);
            String chunkStr = chunk.f_45578_ + "," + chunk.f_45579_;
            
            // Check if chunk is claimed by this faction
            if (!faction.getClaimedChunks().contains(chunkStr)) {
                player.m_5661_(Component.m_237113_(ChatFormatting.RED + "Your faction doesn't own this chunk!"), false);
                return;
            }
            
            // Unclaim the chunk
            faction.getClaimedChunks().remove(chunkStr);
            // Save, then broadcast, in the same order as claiming, so other clients drop the chunk
            // from this faction's claims.
            FactionData.save();
            
            // Broadcast the updated claims
            FactionDataSyncHandler.broadcastFactionClaimsUpdate(playerFaction);
            
            player.m_5661_(Component.m_237113_(ChatFormatting.GREEN + "Chunk unclaimed!"), false);
            Factions.LOGGER.info(player.m_7755_().getString() + " unclaimed chunk " + chunkStr + " from faction " + playerFaction);
        }
    }
}
