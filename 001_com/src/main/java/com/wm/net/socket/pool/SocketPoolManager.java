package com.wm.net.socket.pool;

import com.wm.net.NetEOFException;
import com.wm.net.socket.ISocketFactory;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pool of outbound sockets kept open between HTTP exchanges, by protocol, host, port and
 * client certificate. A socket taken from the pool is checked first; one that was idle longer than
 * the keep-alive timeout, or that the other end closed, is dropped. New sockets are made by the
 * factory SocketFactoryManager gives for the protocol and context (a secure one for https).
 */
public class SocketPoolManager {

    public static final boolean DEBUG = Boolean.getBoolean("watt.debug.socketpool")
        || Config.getBooleanProperty(false, "watt.net.socketpool.debug");

    private static final SocketPoolManager instance = new SocketPoolManager();

    private final Map<String, Deque<SocketWrapper>> pool = new ConcurrentHashMap<>();
    /** The idle connections that internal servers registered, by the port they came in on. */
    private final Map<Integer, Deque<Socket>> portPool = new ConcurrentHashMap<>();
    /** How many requests wait for a registered connection, by port. */
    private final Map<Integer, java.util.concurrent.atomic.AtomicInteger> waiters = new ConcurrentHashMap<>();

    static {
        SocketFactoryMonitor.getInstance().start();
    }

    public static SocketPoolManager getInstance() {
        return instance;
    }

    public static void log(String msg) {
        JournalLogger.logInfo(9999, 64, msg);
    }

    public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, Values context)
            throws IOException {
        return getSocketWrapper(host, port, protocol, handshake, null, context);
    }

    /**
     * A socket to the host: an idle pooled one when there is one, else a new one.
     * @param handshake false when the secure handshake is to wait (a tunnel made first)
     * @param certKey the client certificate the socket is set up with; null for none
     */
    public SocketWrapper getSocketWrapper(String host, int port, String protocol, boolean handshake, String certKey,
                                          Values context) throws IOException {
        String key = protocol.toLowerCase() + "://" + host + ":" + port + (certKey == null ? "" : "#" + certKey);
        int timeout = context == null ? 60000 : context.getInt("clientKeepAliveTimeout", 60000);
        Deque<SocketWrapper> idle = pool.get(key);
        if (idle != null) {
            SocketWrapper w;
            while ((w = poll(idle)) != null) {
                if (System.currentTimeMillis() - w.idleSince <= timeout && w.isUsable()) {
                    w.setReused();
                    if (DEBUG)
                        log("<SocketPool> reusing socket " + w.getSocket().hashCode() + " for " + key);
                    return w;
                }
                w.close();
            }
        }
        Values ctx = context == null ? new Values() : context;
        ISocketFactory factory = SocketFactoryManager.getInstance().getScoketFactory(ctx, key, protocol);
        factory.setAutoHandshake(handshake);
        Socket s = factory.createSocket(host, port, ctx);
        if (DEBUG)
            log("<SocketPool> new socket " + s.hashCode() + " for " + key);
        return new SocketWrapper(key, s);
    }

    private static synchronized SocketWrapper poll(Deque<SocketWrapper> idle) {
        return idle.pollFirst();
    }

    /** Keeps the socket for the next exchange with its host; closes it when the pool is full. */
    public void put(SocketWrapper w) {
        int max = Config.getIntProperty(50, "watt.net.maxClientKeepaliveConns");
        synchronized (SocketPoolManager.class) {
            Deque<SocketWrapper> idle = pool.computeIfAbsent(w.getKey(), k -> new ArrayDeque<>());
            if (idle.size() < max && SocketWrapper.isValidRGSocket(w.getSocket())) {
                w.idleSince = System.currentTimeMillis();
                idle.addFirst(w);
                return;
            }
        }
        w.close();
    }

    /** Closes the idle sockets of the key. */
    public void flush(String key) {
        Deque<SocketWrapper> idle;
        synchronized (SocketPoolManager.class) {
            idle = pool.remove(key);
        }
        if (idle != null) {
            synchronized (SocketPoolManager.class) {
                for (Iterator<SocketWrapper> it = idle.iterator(); it.hasNext();)
                    it.next().close();
            }
        }
    }

    /**
     * True when the failure is one of the connection itself (closed, reset, ended early), which
     * a request sent again on a new socket may not meet. A refused connection is not.
     * @param beforeResponse true when no part of the response was read
     */
    public static boolean isSocketFailure(IOException e, boolean beforeResponse) {
        if (e instanceof ConnectException)
            return false;
        return e instanceof StaleSocketException || e instanceof NetEOFException || e instanceof EOFException
            || (e instanceof SocketException && beforeResponse);
    }

    /** An idle registered connection of the port, tested first when asked; null when there is none. */
    public Socket get(int port, boolean test) {
        Deque<Socket> idle = portPool.get(port);
        Socket s;
        while (idle != null && (s = pollSocket(idle)) != null) {
            if (!test || SocketWrapper.isValidRGSocket(s))
                return s;
            closeSocket(s);
        }
        return null;
    }

    private static synchronized Socket pollSocket(Deque<Socket> idle) {
        return idle.pollFirst();
    }

    /** Keeps a registered connection from the host for the next request on the port. */
    public void put(String host, int port, Socket s) {
        Deque<Socket> idle = portPool.computeIfAbsent(port, k -> new ArrayDeque<>());
        synchronized (SocketPoolManager.class) {
            idle.addFirst(s);
        }
        if (DEBUG)
            log("<SocketPool> registered socket " + s.hashCode() + " from " + host + " on port " + port);
    }

    /** Takes the connection out of the pool and closes it. */
    public void close(Socket s) {
        synchronized (SocketPoolManager.class) {
            portPool.values().forEach(idle -> idle.remove(s));
        }
        closeSocket(s);
    }

    public void addWaiter(int port) {
        waiters.computeIfAbsent(port, k -> new java.util.concurrent.atomic.AtomicInteger()).incrementAndGet();
    }

    public void removeWaiter(int port) {
        waiters.computeIfAbsent(port, k -> new java.util.concurrent.atomic.AtomicInteger()).decrementAndGet();
    }

    public static void closeSocket(Socket s) {
        if (s == null)
            return;
        try {
            s.close();
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
