// Stand-in for Forge's net.minecraftforge.eventbus.api.IEventBus: register listeners and post events.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** A Class registers its static @SubscribeEvent methods; any other object its instance ones. */
    void register(Object target);

    /** Removes everything register(target) added. */
    void unregister(Object target);

    /** Calls matching listeners in registration order; returns event.isCanceled(). */
    boolean post(Event event);

    /** Listener whose event type is inferred at post time (the lambda's parameter type is erased). */
    <T extends Event> void addListener(Consumer<T> listener);

    <T extends Event> void addListener(Class<T> type, Consumer<T> listener);
}
