/*
 * Stand-in for the messaging client's asynchronous transactional queue reader
 * (com.pcbsys.nirvana.client, served by no registry). Events are handed one at a time to the
 * listener on the reader's own thread and stay on the realm's queue until committed; an event that
 * is not committed when the reader is destroyed, or its session disconnects, is delivered again.
 */
package com.pcbsys.nirvana.client;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

public class nQueueAsyncTransactionReader {

    private static final AtomicLong IDS = new AtomicLong();

    final long id = IDS.incrementAndGet();
    private final nSession session;
    private final String queue;
    private final nEventListener listener;
    private final Map<String, String> selector;
    private final int window;
    private final ExecutorService delivery;
    private volatile boolean closedLocally;

    nQueueAsyncTransactionReader(nSession session, String queue, nQueueReaderContext context) throws nIllegalArgumentException {
        this.session = session;
        this.queue = queue;
        this.listener = context.listener;
        this.selector = context.parseSelector();
        this.window = Math.max(1, context.windowSize);
        this.delivery = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "nQueue reader " + queue);
            t.setDaemon(true);
            return t;
        });
    }

    public void commit(long eventId, boolean andEarlier) throws nSessionNotConnectedException {
        session.request("commit", o -> {
            o.writeLong(id);
            o.writeLong(eventId);
            o.writeBoolean(andEarlier);
        });
    }

    public void destroyReader() {
        if (closedLocally) {
            return;
        }
        closedLocally = true;
        session.readers.remove(this);
        try {
            session.request("destroy", o -> o.writeLong(id));
        } catch (nSessionNotConnectedException e) {
            // the realm gives the reader's events back when the session goes
        }
        delivery.shutdown();
    }

    /** Closed by the realm side: its session is closed. */
    public boolean isClosed() {
        return session.isClosed();
    }

    public boolean isClosedLocally() {
        return closedLocally;
    }

    void deliver(nConsumeEvent event) {
        try {
            delivery.execute(() -> listener.go(event));
        } catch (RejectedExecutionException e) {
            // destroyed meanwhile: the realm gives the event back
        }
    }

    /** Registers the reader with the realm the session is connected to. */
    void resume() throws nSessionNotConnectedException {
        String error = session.request("reader", o -> {
            o.writeUTF(queue);
            o.writeLong(id);
            o.writeInt(window);
            o.writeInt(selector.size());
            for (Map.Entry<String, String> e : selector.entrySet()) {
                o.writeUTF(e.getKey());
                o.writeUTF(e.getValue());
            }
        });
        if (error != null) {
            throw new nSessionNotConnectedException(error);
        }
    }
}
