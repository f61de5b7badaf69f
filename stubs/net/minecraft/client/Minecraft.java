// Stand-in for Minecraft's client, which here shares the JVM with the server as in a single-player game.
package net.minecraft.client;

import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft instance = new Minecraft();

    /** The player this client plays, or null. */
    public LocalPlayer f_91074_;

    public static Minecraft m_91087_() { return instance; }
}
