/*
 * Keeps clients' copies of each faction's claimed chunks in step with the server over a custom
 * network channel. On login the server sends the joining player one sync message per known
 * faction. Whenever claims change, broadcastFactionClaimsUpdate sends the faction's full claim
 * list to every connected player that has the channel. Both message types use the same wire
 * format. On the client, each replaces the named faction's whole claim list on the main thread.
 */
package com.example.factions.events;

import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Registered on the Forge event bus through the annotation, so the static login handler runs
 * without manual registration.
 */
@Mod.EventBusSubscriber(modid = "factions", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class FactionDataSyncHandler {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Both version predicates return true for any string, so connections are accepted whatever
     * protocol version the other side reports.
     */
    public static SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("factions", "faction_sync"),
            () -> PROTOCOL_VERSION,
            s -> true,
            s -> true
    );

    static {
        // Discriminators 0 and 1 must stay distinct and registered in this order on both sides.
        // consumerMainThread runs each handler on the main thread rather than the network thread.
        CHANNEL.messageBuilder(FactionSyncMessage.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(FactionSyncMessage::decode)
                .encoder(FactionSyncMessage::encode)
                .consumerMainThread(FactionSyncMessage::handle)
                .add();

        CHANNEL.messageBuilder(FactionClaimsUpdateMessage.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .decoder(FactionClaimsUpdateMessage::decode)
                .encoder(FactionClaimsUpdateMessage::encode)
                .consumerMainThread(FactionClaimsUpdateMessage::handle)
                .add();
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Map<String, Faction> factions = FactionData.getFactions();
            if (factions != null) {
                for (Faction faction : factions.values()) {
                    // Checked inside the loop, so a client without the channel receives nothing.
                    // With three factions, a client that has it receives three packets.
                    if (CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
                        CHANNEL.send(
                                PacketDistributor.PLAYER.with(() -> player),
                                new FactionSyncMessage(faction.getName(), new ArrayList<>(faction.getClaimedChunks()))
                        );
                    }
                }
            }
        }
    }

    public static class FactionSyncMessage {
        private String factionName;
        private List<String> claimedChunks;

        public FactionSyncMessage() {
        }

        public FactionSyncMessage(String factionName, List<String> claimedChunks) {
            this.factionName = factionName;
            this.claimedChunks = claimedChunks;
        }

        /**
         * Wire order: the faction name, an int count, then each chunk string. decode must read the
         * fields in exactly this order.
         */
        public static void encode(FactionSyncMessage msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.factionName);
            buf.writeInt(msg.claimedChunks.size());
            for (String chunk : msg.claimedChunks) {
                buf.m_130070_(chunk);
            }
        }

        public static FactionSyncMessage decode(FriendlyByteBuf buf) {
            String factionName = buf.m_130277_();
            // A count of zero yields an empty list, which the handler turns into clearing the
            // faction's claims.
            int chunkCount = buf.readInt();
            List<String> chunks = new ArrayList<>();
            for (int i = 0; i < chunkCount; i++) {
                chunks.add(buf.m_130277_());
            }
            return new FactionSyncMessage(factionName, chunks);
        }

        public static void handle(FactionSyncMessage msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            // Replaces the local claim list wholesale instead of merging. A name with no matching
            // local faction is silently dropped.
            context.enqueueWork(() -> {
                Faction faction = FactionData.getFaction(msg.factionName);
                if (faction != null) {
                    faction.getClaimedChunks().clear();
                    faction.getClaimedChunks().addAll(msg.claimedChunks);
                }
            });
            // Marked handled right away; the queued work runs later on the main thread.
            context.setPacketHandled(true);
        }
    }

    /**
     * Same format and handling as the sync message. It is kept as a separate type under
     * discriminator 1 for change broadcasts.
     */
    public static class FactionClaimsUpdateMessage {
        private String factionName;
        private List<String> claimedChunks;

        public FactionClaimsUpdateMessage() {
        }

        public FactionClaimsUpdateMessage(String factionName, List<String> claimedChunks) {
            this.factionName = factionName;
            this.claimedChunks = claimedChunks;
        }

        public static void encode(FactionClaimsUpdateMessage msg, FriendlyByteBuf buf) {
            buf.m_130070_(msg.factionName);
            buf.writeInt(msg.claimedChunks.size());
            for (String chunk : msg.claimedChunks) {
                buf.m_130070_(chunk);
            }
        }

        public static FactionClaimsUpdateMessage decode(FriendlyByteBuf buf) {
            String factionName = buf.m_130277_();
            int chunkCount = buf.readInt();
            List<String> chunks = new ArrayList<>();
            for (int i = 0; i < chunkCount; i++) {
                chunks.add(buf.m_130277_());
            }
            return new FactionClaimsUpdateMessage(factionName, chunks);
        }

        public static void handle(FactionClaimsUpdateMessage msg, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context context = ctx.get();
            context.enqueueWork(() -> {
                Faction faction = FactionData.getFaction(msg.factionName);
                if (faction != null) {
                    faction.getClaimedChunks().clear();
                    faction.getClaimedChunks().addAll(msg.claimedChunks);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static void broadcastFactionClaimsUpdate(String factionName) {
        // An unknown faction name sends nothing.
        Faction faction = FactionData.getFaction(factionName);
        if (faction != null) {
            // One message object holding a snapshot of the claims is reused for every recipient.
            FactionClaimsUpdateMessage msg = new FactionClaimsUpdateMessage(factionName, new ArrayList<>(faction.getClaimedChunks()));
            for (ServerPlayer player : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                // Players whose client lacks the channel are skipped, so they keep whatever claim
                // data they already had.
                if (CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
                    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), msg);
                }
            }
        }
    }
}
