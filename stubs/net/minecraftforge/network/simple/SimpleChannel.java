// Stand-in for Forge's SimpleChannel: encodes a message into bytes, and decodes them on the other side for its consumer.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Registration<M>(int id, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, FriendlyByteBuf> encoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Registration<?>> byType = new HashMap<>();
    private final Map<Integer, Registration<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    /**
     * The direction is ignored here; Forge uses it to reject a message arriving on the wrong side.
     */
    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) { return new MessageBuilder<>(type, id); }

    public boolean isRemotePresent(Connection connection) { return connection.channels.contains(name.toString()); }

    /** From the server to a client. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        target.player().m_20194_().print("[" + target.player().m_7755_().getString() + "] <- " + name + " " + message.getClass().getSimpleName());
        // Rather than sending over the network, this decodes the bytes and calls the consumer at
        // once, on this thread.
        receive(encode(message), null);
    }

    /** From this client to the server. */
    public <M> void sendToServer(M message) {
        ServerPlayer sender = Minecraft.m_91087_().f_91074_.f_108617_.m_104910_().player;
        sender.m_20194_().print("[server] <- " + name + " " + message.getClass().getSimpleName());
        receive(encode(message), sender);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Registration<M> registration = (Registration<M>) byType.get(message.getClass());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeInt(registration.id());
        registration.encoder().accept(message, buf);
        return buf;
    }

    private void receive(FriendlyByteBuf buf, ServerPlayer sender) { handle(byId.get(buf.readInt()), buf, sender); }

    private <M> void handle(Registration<M> registration, FriendlyByteBuf buf, ServerPlayer sender) {
        M message = registration.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registration.consumer().accept(message, () -> context);
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private final int id;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(Class<M> type, int id) {
            this.type = type;
            this.id = id;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        /**
         * Forge wraps this consumer to run through enqueueWork and marks the packet handled; here
         * it is stored as given and called directly.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            Registration<M> registration = new Registration<>(id, decoder, encoder, consumer);
            byType.put(type, registration);
            byId.put(id, registration);
        }
    }
}
