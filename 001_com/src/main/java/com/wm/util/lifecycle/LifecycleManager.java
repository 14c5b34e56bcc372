package com.wm.util.lifecycle;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the listeners of work in progress, such as open outbound connections, and tells them
 * when the JVM shuts down.
 */
public class LifecycleManager {

    private static final Set<LifecycleListener> listeners = ConcurrentHashMap.newKeySet();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(LifecycleManager::shutdownAll, "Lifecycle shutdown"));
    }

    private LifecycleManager() {
    }

    public static void registerLifecycleListener(LifecycleListener l) {
        listeners.add(l);
    }

    public static void unregisterLifecycleListener(LifecycleListener l) {
        listeners.remove(l);
    }

    static void shutdownAll() {
        for (LifecycleListener l : listeners) {
            try {
                l.shutdown();
            } catch (RuntimeException e) {
                // the others are still told
            }
        }
        listeners.clear();
    }
}
