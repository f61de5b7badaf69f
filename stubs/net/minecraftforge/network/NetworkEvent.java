// Stand-in for Forge's NetworkEvent, whose Context goes with each message received.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) { this.sender = sender; }

        /** Runs the work on the game's main thread, which is this one. */
        public void enqueueWork(Runnable work) { work.run(); }

        /**
         * Stored but never read here, unlike Forge.
         */
        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

        /** The sending player on the server side; null on the client. */
        public ServerPlayer getSender() { return sender; }
    }
}
