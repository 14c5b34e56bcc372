package com.zallador.is.enterprisegateway.processors;

import com.wm.app.b2b.server.HTTPState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** The gateway's count of the requests in progress from each client address. */
public class IPDoSFilterProcessor {

    private static final IPDoSFilterProcessor instance = new IPDoSFilterProcessor();

    private final Map<String, AtomicInteger> inProgress = new ConcurrentHashMap<>();

    public static IPDoSFilterProcessor getInstance() {
        return instance;
    }

    /** One request in progress from the client of the state has ended; no count goes below zero. */
    public void decrementInprogressRequestForIP(HTTPState httpState) {
        AtomicInteger n = inProgress.get(httpState.getHostAddr());
        if (n != null)
            n.updateAndGet(v -> Math.max(0, v - 1));
    }
}
