package com.wm.net.socket.pool;

import java.io.IOException;

/** A pooled socket turned out to be closed by the other end; the request may be sent again. */
public class StaleSocketException extends IOException {

    private static final long serialVersionUID = 1L;

    public StaleSocketException() {
        super("Stale socket");
    }
}
