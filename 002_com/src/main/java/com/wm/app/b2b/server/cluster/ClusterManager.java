package com.wm.app.b2b.server.cluster;

import com.wm.util.Config;

/**
 * This server's place in a cluster. The server runs as one node; its node name is the name of its
 * host.
 */
public final class ClusterManager {

    private ClusterManager() {
    }

    public static String getNodeName() {
        try {
            return Config.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
