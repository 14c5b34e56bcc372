/*
 * Describes the server's current cluster state as an API record: awareness and restart flags,
 * session timeout, cluster name, startup error action, cache store URLs, the member hosts, and an
 * error flag with a message.
 */
package com.zallador.is.admin.rec.cluster;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Cluster information")
public class ClusterInfoOut implements Structure {

    @ApiField(description = "Server status for the cluster awareness.")
    public boolean clusterAware;

    @ApiField(description = "Whether the server needs to be restarted.")
    public boolean pendingRestart;

    @ApiField(description = "Whether the server is currently in a cluster.")
    public boolean currentlyClustered;

    /**
     * Measured in minutes; as a primitive int it reads 0 when not set.
     */
    @ApiField(description = "Number of minutes an inactive session will be retained in the clustered session store.")
    public int clusterSessTimeout;

    @ApiField(description = "Cluster name.")
    public String clusterName;

    @ApiField(description = "Integration Server action when a startup error prevents the server from joining the "
            + "cluster.")
    public String actionOnStartupError;

    /**
     * Several URLs are carried in a single String rather than an array.
     */
    @ApiField(description = "The URLS for the Terracotta Server Array that contains the distributed system caches "
            + "for the cluster.")
    public String tsaURLs;

    @ApiField(description = "All cluster members.")
    public ClusterHost[] clusterHosts;

    /**
     * Paired with message, which carries the text for the state this flag reports.
     */
    @ApiField(description = "Whether there is a cluster error.")
    public boolean error;

    @ApiField(description = "Cluster message.")
    public String message;
}
