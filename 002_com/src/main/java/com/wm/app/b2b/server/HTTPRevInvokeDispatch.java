package com.wm.app.b2b.server;

import com.wm.util.Values;

import java.io.IOException;
import java.net.Socket;

/**
 * Serves a connection that a reverse invoke (gateway) server opened on behalf of its clients; the
 * context names that server ("rgClient").
 */
public class HTTPRevInvokeDispatch extends HTTPDispatch {

    /** The byte a gateway writes on a registered connection before each request it forwards. */
    public static final int RG_BEGIN = 0x02;

    public HTTPRevInvokeDispatch(Socket conn, String listenerKey, Values context) throws IOException {
        super(conn, listenerKey, context);
        isRGConnection = true;
    }

    protected String getRGClient() {
        return gContext.getString("rgClient");
    }
}
