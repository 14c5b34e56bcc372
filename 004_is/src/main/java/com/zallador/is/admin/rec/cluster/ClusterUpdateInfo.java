/*
 * Describes the result of a cluster update as an API record, combining success and error flags and
 * a message with the same cluster settings and member hosts that ClusterInfoOut reports.
 */
package com.zallador.is.admin.rec.cluster;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Cluster information")
public class ClusterUpdateInfo implements Structure {

    /**
     * Kept apart from error, so a response carries both whether the update succeeded and whether a
     * cluster error exists.
     */
    @ApiField(description = "Whether the update is successful.")
    public boolean success;

    @ApiField(description = "Whether there is a cluster error.")
    public boolean error;

    @ApiField(description = "Message after the update.")
    public String message;

    @ApiField(description = "Server status for cluster awareness.")
    public boolean clusterAware;

    @ApiField(description = "Whether the server needs to be restarted.")
    public boolean pendingRestart;

    @ApiField(description = "Whether the server is currently in a cluster.")
    public boolean currentlyClustered;

    @ApiField(description = "Number of minutes an inactive session is retained in the clustered session store.")
    public int clusterSessTimeout;

    @ApiField(description = "Cluster name")
    public String clusterName;

    @ApiField(description = "Integration Server action when a startup error prevents it from joining the cluster.")
    public String actionOnStartupError;

    @ApiField(description = "The URLS for the Terracotta Server Array that contains the "
            + "distributed system caches for the cluster.")
    public String tsaURLs;

    /**
     * Holds the same ClusterHost records as ClusterInfoOut, so both responses describe members
     * alike.
     */
    @ApiField(description = "All cluster members")
    public ClusterHost[] clusterHosts;
}
