/*
 * Holds the server's listeners in one static map, keyed by each listener's own key, so adding a
 * listener whose key is already present replaces the earlier one. Lookups go by key or by a scan
 * for an alias, and stopAll empties the map while stopping each listener.
 */
package com.wm.app.b2b.server;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/** The server's listeners, by key. */
public final class ListenerAdmin {

    private static final Map<String, ServerListenerIf> listeners = new ConcurrentSkipListMap<>();

    private ListenerAdmin() {
    }

    public static void addListener(ServerListenerIf l) {
        listeners.put(l.getKey(), l);
    }

    public static void removeListener(String key) {
        listeners.remove(key);
    }

    public static ServerListenerIf[] listListeners() {
        return listeners.values().toArray(new ServerListenerIf[0]);
    }

    public static ServerListenerIf getListener(String key) {
        // A ConcurrentSkipListMap throws on a null key, so a null key is answered with null here.
        return key == null ? null : listeners.get(key);
    }

    public static ServerListenerIf getListenerByAlias(String alias) {
        for (ServerListenerIf l : listeners.values()) {
            if (alias != null && alias.equals(l.getAlias()))
                return l;
        }
        return null;
    }

    /** Stops and forgets every listener. */
    public static void stopAll() {
        for (ServerListenerIf l : listListeners()) {
            listeners.remove(l.getKey());
            l.stopListening();
        }
    }
}
