/*
 * Describes one member of a server cluster as an API record: its name, address, start time and
 * uptime, plus memory, thread and request figures for that host.
 */
package com.zallador.is.admin.rec.cluster;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Cluster host information")
public class ClusterHost implements Structure {

    @ApiField(description = "Name of the server.")
    public String serverName;

    /**
     * Address and port are joined in one string rather than held separately.
     */
    @ApiField(description = "IP address and port number of host.")
    public String hostAddress;

    @ApiField(description = "Time the Integration Server started.")
    public String startTime;

    @ApiField(description = "Uptime of Integration Server.")
    public String uptime;

    /**
     * Memory figures are held as longs, while the thread and request counts below are ints.
     */
    @ApiField(description = "Total amount of memory available to the Java virtual machine.")
    public long totalMem;

    @ApiField(description = "Amount of free memory currently available to the Java virtual machine.")
    public long freeMem;

    @ApiField(description = "Amount of memory currently used by the Java virtual machine.")
    public long usedMem;

    @ApiField(description = "Current number of server threads in use.")
    public int srvThreadCount;

    @ApiField(description = "Maximum number of server threads in the server thread pool.")
    public int srvThreadCountPeak;

    @ApiField(description = "Current number of Java virtual machine threads in use.")
    public int currentJavaThreads;

    @ApiField(description = "Maximum number of Java virtual machine threads that have ever been active "
            + "concurrently.")
    public int maxJavaThreads;

    /**
     * Counts only requests completed in the last polling interval, not since startup.
     */
    @ApiField(description = "Total number of completed requests in the last polling interval.")
    public int reqTotal;

    /**
     * Measured in milliseconds.
     */
    @ApiField(description = "Average request duration in milliseconds.")
    public long averageDuration;
}
