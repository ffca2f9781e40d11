// Stand-in for Forge's net.minecraftforge.eventbus.api.Event: base class of all events, with a cancel flag.
package net.minecraftforge.eventbus.api;

public class Event {
    // Every event is cancelable here; the stand-in doesn't enforce @Cancelable.
    private boolean canceled;

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        canceled = cancel;
    }
}
