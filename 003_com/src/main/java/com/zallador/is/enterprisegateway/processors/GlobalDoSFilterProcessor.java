package com.zallador.is.enterprisegateway.processors;

import java.util.concurrent.atomic.AtomicInteger;

/** The gateway's count of the requests in progress over all clients. */
public class GlobalDoSFilterProcessor {

    private static final GlobalDoSFilterProcessor instance = new GlobalDoSFilterProcessor();

    private final AtomicInteger inProgress = new AtomicInteger();

    public static GlobalDoSFilterProcessor getInstance() {
        return instance;
    }

    /** One request in progress has ended; the count does not go below zero. */
    public void decrementInprogressRequestForIP() {
        inProgress.updateAndGet(n -> Math.max(0, n - 1));
    }
}
