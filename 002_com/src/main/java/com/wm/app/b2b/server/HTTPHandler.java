package com.wm.app.b2b.server;

import java.io.IOException;

/** Serves the requests of one directive, the first segment of the URL path. */
public interface HTTPHandler {

    /**
     * Handles a request, setting the response on the state.
     * @return false when the handler does not implement the request
     */
    boolean process(ProtocolState state) throws IOException, AccessException;
}
