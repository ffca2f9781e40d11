// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: reflective, single-threaded event dispatch.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    // type == null means "untyped lambda": its accepted type is discovered by trying it.
    private record Listener(Object owner, Class<?> type, Consumer<Event> action) {}

    private final List<Listener> listeners = new ArrayList<>();

    public EventBus() {
    }

    @Override
    public synchronized void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass)
                continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("@SubscribeEvent method must take one Event: " + m);
            m.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(target, params[0], event -> invoke(m, receiver, event)));
        }
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner() == target);
    }

    @Override
    public boolean post(Event event) {
        List<Listener> snapshot;
        synchronized (this) {
            // Snapshot so listeners may (un)register during dispatch.
            snapshot = List.copyOf(listeners);
        }
        // Every listener runs in registration order, even after the event is canceled, while Forge
        // orders listeners by priority and skips those that do not receive canceled events.
        for (Listener l : snapshot) {
            if (l.type() != null) {
                if (l.type().isInstance(event))
                    l.action().accept(event);
                continue;
            }
            // Forge resolves a lambda's event type when the lambda is added, while this stub just
            // calls an untyped listener and counts a cast failure in its bridge as a non-match.
            try {
                l.action().accept(event);
            } catch (ClassCastException e) {
                if (!isLambdaBridgeCast(e))
                    throw e;
            }
        }
        return event.isCanceled();
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(listener, null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(listener, type, (Consumer<Event>) listener));
    }

    // The bridge's checkcast fails in the lambda class itself. Lambda proxies are hidden classes whose
    // frames the JVM omits by default, so the top visible frame may instead be this class's post().
    private static boolean isLambdaBridgeCast(ClassCastException e) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0)
            return false;
        String top = trace[0].getClassName();
        return top.contains("$$Lambda") || (top.equals(EventBus.class.getName()) && trace[0].getMethodName().equals("post"));
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re)
                throw re;
            if (cause instanceof Error err)
                throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
