package com.wm.net.socket.pool;

import java.net.Socket;
import java.net.SocketException;

/**
 * A socket of the pool, with the key of the host it reaches and whether it was just opened or
 * taken again from the pool.
 */
public class SocketWrapper {

    private final String key;
    private final Socket socket;
    private boolean isNew = true;
    long idleSince;

    SocketWrapper(String key, Socket socket) {
        this.key = key;
        this.socket = socket;
    }

    public String getKey() {
        return key;
    }

    public Socket getSocket() {
        return socket;
    }

    /** False once the socket came from the pool. */
    public boolean isNew() {
        return isNew;
    }

    void setReused() {
        isNew = false;
    }

    public void setSoTimeout(int timeout) throws SocketException {
        socket.setSoTimeout(timeout);
    }

    public void close() {
        SocketPoolManager.closeSocket(socket);
    }

    /** True for a socket that is connected and open both ways. */
    public static boolean isValidRGSocket(Socket s) {
        return s != null && s.isConnected() && !s.isClosed() && !s.isInputShutdown() && !s.isOutputShutdown();
    }

    /** A pooled socket the other end closed is only found out when used; NetURLConnection retries then. */
    boolean isUsable() {
        return isValidRGSocket(socket);
    }
}
