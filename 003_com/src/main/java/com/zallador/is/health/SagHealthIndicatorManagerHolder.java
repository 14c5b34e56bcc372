package com.zallador.is.health;

/** Holds the server's health indicator manager once it is made. */
public final class SagHealthIndicatorManagerHolder {

    private static ISagHealthIndicatorManager manager;

    private SagHealthIndicatorManagerHolder() {
    }

    public static void setSagHealthIndicatorManager(ISagHealthIndicatorManager m) {
        manager = m;
    }
}
