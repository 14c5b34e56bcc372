/*
 * Input record for the server thread pool settings; all four of its fields are optional longs.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Fields to update for the server thread pool settings.")
public class ServerThreadPoolIn implements Structure  {
    /**
     * Each field is a primitive long marked required = false, so an omitted value reads as 0.
     */
    @ApiField(description = "Maximum number of threads that Integration Server maintains in the thread pool.", required = false)
    public long maximumThreads;

    @ApiField(description = "Minimum number of threads that the server maintains in the thread pool.", required = false)
    public long minimumThreads;

    /**
     * The percentage fields are whole-number percentages of the pool; with 75 maximum threads, for
     * example, a warning threshold of 20 means warnings start when 15 threads remain available.
     */
    @ApiField(description = "Percentage of available threads in the server thread pool at which Integreation Server starts to warn of insufficient " +
    		"available threads.", required = false)
    public long availableThreadsWarningThreshold;
    
    @ApiField(description = "Percentage of threads in the server thread pool that the scheduler function is permitted to use. ", required = false)
    public long schedulerThreadThrottlePercentage; 
}
