// Stand-in for Forge's Event: something posted on the bus, which a handler may cancel.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /**
     * Any event can be canceled here; Forge throws unless the event is cancelable.
     */
    public void setCanceled(boolean canceled) { this.canceled = canceled; }
    public boolean isCanceled() { return canceled; }
}
