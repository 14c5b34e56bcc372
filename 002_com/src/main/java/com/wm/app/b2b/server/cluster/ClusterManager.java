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

    /** Whether the server is set to run in a cluster (watt.server.cluster.aware); it takes effect at start. */
    public static boolean isClusterAware() {
        return Config.getBooleanProperty(false, "watt.server.cluster.aware");
    }

    /** Whether the server runs in a cluster now: it starts no cluster store, so never. */
    public static boolean isCurrentlyClustered() {
        return false;
    }

    /** Whether clustering is in use on this server. */
    public static boolean isEnabled() {
        return isCurrentlyClustered();
    }

    /** Whether joining the cluster failed: the server does not try to join one. */
    public static boolean clusterError() {
        return false;
    }

    /** The cluster's name (watt.server.cluster.name). */
    public static String getName() {
        return Config.getProperty("", "watt.server.cluster.name");
    }
}
