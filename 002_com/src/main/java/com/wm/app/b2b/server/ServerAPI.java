package com.wm.app.b2b.server;

import com.wm.util.Config;

import java.net.UnknownHostException;

/**
 * What the running server says about itself to the code it hosts.
 */
public final class ServerAPI {

    private ServerAPI() {
    }

    /** The name of the host the server runs on. */
    public static String getServerName() {
        try {
            return Config.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /** The name of the server's instance (its home directory). */
    public static String getInstanceName() {
        return Server.getResources().getInstanceName();
    }
}
