/*
 * Stand-in for the messaging realm server (the maker's message broker, a server that can't be
 * had) that the messaging client stand-in in this package connects to. A realm runs in this JVM
 * under its URL (for example nsp://localhost:9000) and holds named queues. A queue keeps its
 * events in publishing order and hands each to one reader whose selector matches it and whose
 * window of uncommitted events is not full; an event its reader does not commit before going away
 * is delivered again. Stopping a realm disconnects its sessions; starting it again under the same
 * URL lets them reconnect to the same queues.
 */
package com.pcbsys.nirvana.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public final class RealmServer {

    static final int DEFAULT_MAX_BUFFER_SIZE = 10 * 1024 * 1024;
    private static final Map<String, RealmServer> REALMS = new ConcurrentHashMap<>();

    final String url;
    final int maxBufferSize = DEFAULT_MAX_BUFFER_SIZE;
    final Map<String, QueueStore> queues = new ConcurrentHashMap<>();
    final Set<nSession> sessions = ConcurrentHashMap.newKeySet();
    private volatile boolean running;

    private RealmServer(String url) {
        this.url = url;
    }

    /** Starts (or starts again) the realm at this URL. */
    public static RealmServer start(String url) {
        RealmServer realm = REALMS.computeIfAbsent(key(url), RealmServer::new);
        realm.running = true;
        return realm;
    }

    public void stop() {
        running = false;
        for (nSession session : new ArrayList<>(sessions)) {
            session.lost();
        }
    }

    public void createQueue(String name) {
        queues.putIfAbsent(name, new QueueStore(name));
    }

    /** Events waiting on a queue, not counting those out to a reader. */
    public int getDepth(String name) {
        QueueStore store = queues.get(name);
        return store == null ? 0 : store.depth();
    }

    static RealmServer find(String url) {
        RealmServer realm = REALMS.get(key(url));
        return realm != null && realm.running ? realm : null;
    }

    private static String key(String url) {
        return url.trim().toLowerCase();
    }

    static final class QueueStore {

        final String name;
        private final TreeMap<Long, nConsumeEvent> waiting = new TreeMap<>();
        private final List<nQueueAsyncTransactionReader> readers = new ArrayList<>();
        private long nextId = 1;

        QueueStore(String name) {
            this.name = name;
        }

        synchronized void publish(List<nConsumeEvent> events, String user) {
            for (nConsumeEvent event : events) {
                long id = nextId++;
                waiting.put(id, event.published(id, user));
            }
            dispatch();
        }

        synchronized void addReader(nQueueAsyncTransactionReader reader) {
            readers.add(reader);
            dispatch();
        }

        synchronized void removeReader(nQueueAsyncTransactionReader reader) {
            readers.remove(reader);
            giveBack(reader);
        }

        /** The reader's uncommitted events wait again for delivery. */
        synchronized void giveBack(nQueueAsyncTransactionReader reader) {
            for (nConsumeEvent event : reader.inFlight.values()) {
                waiting.put(event.getEventID(), event);
            }
            reader.inFlight.clear();
            dispatch();
        }

        synchronized void commit(nQueueAsyncTransactionReader reader, long eventId, boolean andEarlier) {
            if (andEarlier) {
                reader.inFlight.keySet().removeIf(id -> id <= eventId);
            } else {
                reader.inFlight.remove(eventId);
            }
            dispatch();
        }

        synchronized int depth() {
            return waiting.size();
        }

        synchronized void dispatch() {
            long now = System.currentTimeMillis();
            Iterator<nConsumeEvent> it = waiting.values().iterator();
            while (it.hasNext()) {
                nConsumeEvent event = it.next();
                if (event.isExpired(now)) {
                    it.remove();
                    continue;
                }
                for (nQueueAsyncTransactionReader reader : readers) {
                    if (reader.accepts(event)) {
                        it.remove();
                        reader.deliver(event);
                        break;
                    }
                }
            }
        }
    }
}
