/*
 * Output record of the server thread pool: the configured limits, the warning threshold and the
 * scheduler throttle, each given both as a percentage and as a thread count, plus current
 * availability and scheduler usage. ServerThreadPoolIn accepts only the percentage forms, while
 * this record also reports the counts.
 */
package com.zallador.is.admin.rec.resources;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "The server thread pool settings.")
public class ServerThreadPoolOut implements Structure {
    @ApiField(description = "Maximum number of threads that Integration Server maintains in the server thread pool.", required = false, defaultValue = "75")
    public long maximumThreads;

    @ApiField(description = "Minimum number of threads that Integration Server maintains in the server thread pool.", required = false, defaultValue = "10")
    public long minimumThreads;

    /**
     * The percentage here matches the field that ServerThreadPoolIn calls
     * availableThreadsWarningThreshold, whereas in this record that name holds a thread count; 15
     * percent of 75 threads, for example, is 11.25.
     */
    @ApiField(description = "Percentage of available threads in the server thread pool at which point Integration Server issues a warning.", required = false,
            defaultValue = "15")
    public long availableThreadsWarningThresholdPercentage;

    @ApiField(description = "Number of available threads in the server thread pool at which point the server issues a warning.", required = false)
    public long availableThreadsWarningThreshold;

    /**
     * schedulerThreadThrottle is a count and schedulerThreadThrottlePercentage is its percentage
     * form; at the defaults of 75 threads and 75 percent, that comes to 56.25 threads.
     */
    @ApiField(description = "Number of threads in the server thread pool that the scheduler function is permitted to use. ", required = false)
    public long schedulerThreadThrottle;

    @ApiField(description = "Percentage of threads in the server thread pool that the scheduler function is permitted to use. ", required = false,
            defaultValue = "75")
    public long schedulerThreadThrottlePercentage;

    /**
     * availableThread and availableThreadsPercentage give the current free threads as a count and
     * as a percentage, so 30 free of 75 is 40 percent; schedulerCurrentThread counts the threads
     * the scheduler is using now.
     */
    @ApiField(description = "Number of available threads in the server thread pool.", required = false)
    public long availableThread;

    @ApiField(description = "Percentage of available threads in the server thread pool. ", required = false)
    public long availableThreadsPercentage;
    
    @ApiField(description = "The total number of threads in the server thread pool that are being used by the scheduler. ", required = false)
    public long schedulerCurrentThread;
}
