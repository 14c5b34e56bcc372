/*
 * Describes the input for changing cluster settings; every field is marked required, and the
 * values mirror those reported back in ClusterUpdateInfo.
 */
package com.zallador.is.admin.rec.cluster;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updates to cluster input")
public class UpdateClusterIn implements Structure {

    /**
     * A primitive boolean, so the true and false valid values list its only two states.
     */
    @ApiField(description = "Server status for the cluster awareness.", validValues = {"true", "false"},
            required = true)
    public boolean clusterAware;

    /**
     * Given in minutes.
     */
    @ApiField(description = "Number of minutes an inactive session is retained in the clustered session store.",
            required = true)
    public int clusterSessTimeout;

    @ApiField(description = "Cluster name", required = true)
    public String clusterName;

    /**
     * Limited to standalone, quiesce or shutdown.
     */
    @ApiField(description = "Integration Server action when a startup error prevents the server from joining the "
            + "cluster.", validValues = {"standalone", "quiesce", "shutdown"}, required = true)
    public String actionOnStartupError;

    /**
     * Several URLs travel in one String, as in the output records.
     */
    @ApiField(description = "The URLS for the Terracotta Server Array that contains the distributed "
            + "system caches for the cluster.", required = true)
    public String tsaURLs;
}
