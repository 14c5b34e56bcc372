/*
 * Stand-in for the messaging client's process-wide settings (com.pcbsys.nirvana.client, served by
 * no registry). The reconnect interval is the pause between reconnect attempts of a session that
 * has no reconnect handler.
 */
package com.pcbsys.nirvana.client;

public final class nConstants {

    static volatile boolean reconnectImmediately;
    static volatile long reconnectInterval = 2000;
    static volatile long eventWait = 60000;

    private nConstants() {
    }

    public static void setReconnectImmediately(boolean immediately) {
        reconnectImmediately = immediately;
    }

    public static void setReconnectInterval(long millis) {
        reconnectInterval = millis;
    }

    /** How long a blocking call waits for the realm's answer. */
    public static void setEVENTWAIT(long millis) {
        eventWait = millis;
    }
}
