/*
 * Stand-in for the messaging client's asynchronous transactional queue reader
 * (com.pcbsys.nirvana.client, served by no registry). Events are handed one at a time to the
 * listener on the reader's own thread and stay on the queue until committed; an event that is
 * not committed when the reader is destroyed, or its session disconnects, is delivered again.
 */
package com.pcbsys.nirvana.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class nQueueAsyncTransactionReader {

    private final nSession session;
    private final RealmServer.QueueStore store;
    private final nEventListener listener;
    private final Map<String, String> selector;
    private final int window;
    private final ExecutorService delivery;
    /** Delivered and not committed; guarded by the store. */
    final Map<Long, nConsumeEvent> inFlight = new LinkedHashMap<>();
    private volatile boolean closedLocally;

    nQueueAsyncTransactionReader(nSession session, RealmServer.QueueStore store, nQueueReaderContext context) throws nIllegalArgumentException {
        this.session = session;
        this.store = store;
        this.listener = context.listener;
        this.selector = context.parseSelector();
        this.window = Math.max(1, context.windowSize);
        this.delivery = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "nQueue reader " + store.name);
            t.setDaemon(true);
            return t;
        });
    }

    public void commit(long eventId, boolean andEarlier) throws nSessionNotConnectedException {
        session.checkConnected();
        store.commit(this, eventId, andEarlier);
    }

    public void destroyReader() {
        if (closedLocally) {
            return;
        }
        closedLocally = true;
        session.readers.remove(this);
        store.removeReader(this);
        delivery.shutdown();
    }

    /** Closed by the realm side: its session is closed. */
    public boolean isClosed() {
        return session.isClosed();
    }

    public boolean isClosedLocally() {
        return closedLocally;
    }

    boolean accepts(nConsumeEvent event) {
        if (closedLocally || !session.isConnected() || inFlight.size() >= window || !event.isFor(session.getUser())) {
            return false;
        }
        for (Map.Entry<String, String> e : selector.entrySet()) {
            if (!e.getValue().equals(event.getProperties().getString(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    void deliver(nConsumeEvent event) {
        inFlight.put(event.getEventID(), event);
        delivery.execute(() -> listener.go(event));
    }

    void giveBack() {
        store.giveBack(this);
    }

    void resume() {
        store.dispatch();
    }
}
