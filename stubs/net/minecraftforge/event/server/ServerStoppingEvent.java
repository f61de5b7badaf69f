// Stand-in for Forge's ServerStoppingEvent.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/**
 * Lacks Forge's getServer.
 */
public class ServerStoppingEvent extends Event {
}
