/*
 * Stand-in for the messaging client's session (com.pcbsys.nirvana.client, served by no registry).
 * init connects to the first realm of its URLs that is running in this JVM. When the realm stops,
 * the session is disconnected: its readers give back their uncommitted events, the reconnect
 * handler is told, and a thread asks it (tryAgain) before each attempt until the realm is back;
 * when the handler gives up, the session closes and its async exception listeners are told.
 */
package com.pcbsys.nirvana.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class nSession {

    private static final AtomicLong CONNECTION_IDS = new AtomicLong();

    private final nSessionAttributes attributes;
    private final nReconnectHandler handler;
    private final String user;
    private final List<nAsyncExceptionListener> listeners = new CopyOnWriteArrayList<>();
    final List<nQueueAsyncTransactionReader> readers = new CopyOnWriteArrayList<>();
    private volatile RealmServer realm;
    private volatile boolean initialised;
    private volatile boolean connected;
    private volatile boolean closed;
    private volatile long connectionId;

    nSession(nSessionAttributes attributes, nReconnectHandler handler, String user) {
        this.attributes = attributes;
        this.handler = handler;
        this.user = user;
    }

    public synchronized void init() throws nRealmUnreachableException, nSessionNotConnectedException, nSecurityException {
        if (closed) {
            throw new nSessionNotConnectedException("Session is closed");
        }
        if (initialised) {
            return;
        }
        RealmServer found = attributes.reach();
        if (found == null) {
            throw new nRealmUnreachableException("No realm is running at " + attributes);
        }
        attach(found);
        initialised = true;
    }

    private void attach(RealmServer found) {
        realm = found;
        connectionId = CONNECTION_IDS.incrementAndGet();
        connected = true;
        found.sessions.add(this);
    }

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isConnected() {
        return connected;
    }

    public long getSessionConnectionId() {
        return connectionId;
    }

    public int getServerMaxBufferSize() {
        RealmServer r = realm;
        return r == null ? RealmServer.DEFAULT_MAX_BUFFER_SIZE : r.maxBufferSize;
    }

    public void addAsyncExceptionListener(nAsyncExceptionListener listener) {
        listeners.add(listener);
    }

    public nQueue findQueue(nChannelAttributes attributes) throws nSessionNotConnectedException, nChannelNotFoundException, nIllegalArgumentException {
        checkConnected();
        if (attributes.getName() == null) {
            throw new nIllegalArgumentException("No queue name given");
        }
        RealmServer.QueueStore store = realm.queues.get(attributes.getName());
        if (store == null) {
            throw new nChannelNotFoundException("Queue " + attributes.getName() + " does not exist on " + realm.url);
        }
        return new nQueue(this, store);
    }

    public void close() {
        closed = true;
        connected = false;
        for (nQueueAsyncTransactionReader reader : readers) {
            reader.destroyReader();
        }
        RealmServer r = realm;
        if (r != null) {
            r.sessions.remove(this);
        }
    }

    boolean isClosed() {
        return closed;
    }

    String getUser() {
        return user;
    }

    void checkConnected() throws nSessionNotConnectedException {
        if (!connected) {
            throw new nSessionNotConnectedException("Session " + Long.toHexString(connectionId) + " is not connected");
        }
    }

    /** The realm stopped. */
    void lost() {
        if (!connected) {
            return;
        }
        connected = false;
        realm.sessions.remove(this);
        for (nQueueAsyncTransactionReader reader : readers) {
            reader.giveBack();
        }
        if (handler != null) {
            handler.disconnected(this);
        }
        Thread t = new Thread(this::reconnect, "nSession reconnect " + Long.toHexString(connectionId));
        t.setDaemon(true);
        t.start();
    }

    private void reconnect() {
        boolean first = true;
        while (!closed) {
            if (handler != null) {
                if (!handler.tryAgain(this)) {
                    close();
                    nBaseClientException ex = new nSessionNotConnectedException("Gave up reconnecting to " + attributes);
                    for (nAsyncExceptionListener l : listeners) {
                        l.handleException(ex);
                    }
                    return;
                }
            } else if (!(first && nConstants.reconnectImmediately)) {
                try {
                    Thread.sleep(nConstants.reconnectInterval);
                } catch (InterruptedException e) {
                    return;
                }
            }
            first = false;
            RealmServer found = attributes.reach();
            if (found != null && !closed) {
                attach(found);
                for (nQueueAsyncTransactionReader reader : readers) {
                    reader.resume();
                }
                if (handler != null) {
                    handler.reconnected(this);
                }
                return;
            }
        }
    }
}
