// Stand-in for Forge's MinecraftForge: the game's event bus, new for each game started.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    /**
     * Not final, unlike Forge's, so each game started can set a fresh bus.
     */
    public static EventBus EVENT_BUS = new EventBus();
}
