/*
 * Stand-in for the messaging client's session (com.pcbsys.nirvana.client, served by no registry).
 * init connects over a plain socket to the first realm of its URLs that answers (see RealmServer
 * for the frames). When the connection is lost, the realm gives back its readers' uncommitted
 * events, the reconnect handler is told, and a thread asks it (tryAgain) before each attempt
 * until the realm answers again, then registers the readers again; when the handler gives up, the
 * session closes and its async exception listeners are told.
 */
package com.pcbsys.nirvana.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class nSession {

    private static final AtomicLong CONNECTION_IDS = new AtomicLong();
    private static final AtomicLong REQUEST_IDS = new AtomicLong();

    private final nSessionAttributes attributes;
    private final nReconnectHandler handler;
    private final String user;
    private final List<nAsyncExceptionListener> listeners = new CopyOnWriteArrayList<>();
    final List<nQueueAsyncTransactionReader> readers = new CopyOnWriteArrayList<>();
    private final Map<Long, CompletableFuture<String>> pending = new ConcurrentHashMap<>();
    private volatile Socket socket;
    private volatile DataOutputStream out;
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
        Socket found = attributes.reach();
        if (found == null || !attach(found)) {
            throw new nRealmUnreachableException("No realm is running at " + attributes);
        }
        initialised = true;
    }

    private boolean attach(Socket found) {
        try {
            socket = found;
            out = new DataOutputStream(new BufferedOutputStream(found.getOutputStream()));
            connectionId = CONNECTION_IDS.incrementAndGet();
            connected = true;
            Thread t = new Thread(() -> receive(found), "nSession " + Long.toHexString(connectionId));
            t.setDaemon(true);
            t.start();
            request("init", o -> o.writeUTF(user));
            return true;
        } catch (IOException | nSessionNotConnectedException e) {
            connected = false;
            quietlyClose(found);
            return false;
        }
    }

    /** Reads the realm's replies and hands events to their readers, until the connection ends. */
    private void receive(Socket s) {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()))) {
            while (true) {
                String op = in.readUTF();
                long id = in.readLong();
                if (op.equals("reply")) {
                    String error = in.readUTF();
                    CompletableFuture<String> reply = pending.remove(id);
                    if (reply != null) {
                        reply.complete(error);
                    }
                } else {
                    nConsumeEvent event = nConsumeEvent.read(in);
                    for (nQueueAsyncTransactionReader reader : readers) {
                        if (reader.id == id) {
                            reader.deliver(event);
                        }
                    }
                }
            }
        } catch (IOException e) {
            lost(s);
        }
    }

    /** Sends a request and waits for the realm's answer: null when done, else the realm's error. */
    String request(String op, RealmServer.Frame body) throws nSessionNotConnectedException {
        checkConnected();
        long id = REQUEST_IDS.incrementAndGet();
        CompletableFuture<String> reply = new CompletableFuture<>();
        pending.put(id, reply);
        try {
            DataOutputStream o = out;
            synchronized (o) {
                o.writeUTF(op);
                o.writeLong(id);
                body.write(o);
                o.flush();
            }
            String error = reply.get(nConstants.eventWait, TimeUnit.MILLISECONDS);
            return error.isEmpty() ? null : error;
        } catch (Exception e) {
            pending.remove(id);
            throw new nSessionNotConnectedException("Session " + Long.toHexString(connectionId) + " got no answer from " + attributes + ": " + e);
        }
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

    /**
     * Returns a fixed size in this stub, whatever the realm is set to, unlike the real client,
     * which reports the maximum buffer size of the realm it is connected to.
     */
    public int getServerMaxBufferSize() {
        return RealmServer.DEFAULT_MAX_BUFFER_SIZE;
    }

    public void addAsyncExceptionListener(nAsyncExceptionListener listener) {
        listeners.add(listener);
    }

    public nQueue findQueue(nChannelAttributes attributes) throws nSessionNotConnectedException, nChannelNotFoundException, nIllegalArgumentException {
        checkConnected();
        String name = attributes.getName();
        if (name == null) {
            throw new nIllegalArgumentException("No queue name given");
        }
        String error = request("find", o -> o.writeUTF(name));
        if (error != null) {
            throw new nChannelNotFoundException(error);
        }
        return new nQueue(this, name);
    }

    public void close() {
        closed = true;
        connected = false;
        for (nQueueAsyncTransactionReader reader : readers) {
            reader.destroyReader();
        }
        quietlyClose(socket);
    }

    boolean isClosed() {
        return closed;
    }

    void checkConnected() throws nSessionNotConnectedException {
        if (!connected) {
            throw new nSessionNotConnectedException("Session " + Long.toHexString(connectionId) + " is not connected");
        }
    }

    private static void quietlyClose(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (IOException ignored) {
            // closed anyway
        }
    }

    /** The connection to the realm ended. */
    private void lost(Socket s) {
        synchronized (pending) {
            if (s != socket || !connected) {
                return;
            }
            connected = false;
        }
        quietlyClose(s);
        for (CompletableFuture<String> reply : pending.values()) {
            reply.completeExceptionally(new IOException("Connection to the realm lost"));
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
            Socket found = attributes.reach();
            if (found != null && !closed && attach(found)) {
                for (nQueueAsyncTransactionReader reader : readers) {
                    try {
                        reader.resume();
                    } catch (nSessionNotConnectedException e) {
                        // lost again, or the realm has no such queue now
                    }
                }
                if (handler != null) {
                    handler.reconnected(this);
                }
                return;
            }
        }
    }
}
