/*
 * Keeps one process-wide list of listeners and passes each sent event to every listener in the
 * order they subscribed; an alarm is first logged as a warning.
 */
package com.wm.app.b2b.server.event;

import com.wm.util.JournalLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Hands server events to the listeners that subscribed to them; alarms also go to the log. */
public final class EventManager {

    /**
     * A copy-on-write list lets sendEvent loop while other threads subscribe or unsubscribe; each
     * loop sees the list as it was when the loop began.
     */
    private static final List<Consumer<Object>> listeners = new CopyOnWriteArrayList<>();

    private EventManager() {
    }

    public static void subscribe(Consumer<Object> listener) {
        listeners.add(listener);
    }

    public static void unsubscribe(Consumer<Object> listener) {
        // Removes one entry matched by equals, so a listener subscribed twice still gets each
        // event once.
        listeners.remove(listener);
    }

    public static void sendEvent(Object event) {
        if (event instanceof AlarmEvent)
            JournalLogger.logWarning(1, 24, event);
        for (Consumer<Object> l : listeners) {
            try {
                l.accept(event);
            } catch (RuntimeException e) {
                JournalLogger.logError(2, 24, e);
            }
        }
    }
}
