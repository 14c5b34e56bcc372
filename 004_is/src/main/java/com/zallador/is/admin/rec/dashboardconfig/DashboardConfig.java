/*
 * Holds the full Dashboard and Statistics Data Collector configuration as seven public fields, all
 * marked required: six int counts or sizes and one boolean switch. DashboardConfigActionOut
 * repeats these fields and adds a status message. DashboardConfigUpdate repeats them with declared
 * defaults instead of required flags.
 */
package com.zallador.is.admin.rec.dashboardconfig;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Configuration for the Dashboard which uses metrics obtained by the Statistics Data Collector.")
public class DashboardConfig implements Structure {
    /**
     * Measured in megabytes, so a value of 256 gives the document engine 256 MB of JVM memory.
     */
    @ApiField(description = "Amount of JVM memory, in MB, to dedicate to the Lucene document engine.", required = true)
    public int luceneMemorySize;
    @ApiField(description = "Number of resources that can be indexed concurrently.", required = true)
    public int indexerThreadCount;
    @ApiField(description = "Number of search requests that can execute concurrently.", required = true )
    public int searcherThreadCount;
    @ApiField(description = "The maximum number of results permitted by the Statistics Data Collector.", required = true)
    public int maxResults;
    @ApiField(description = "The maximum number of days to retain data in the database used by the Statistics Data Collector.", required = true)
    public int retentionDays;
    @ApiField(description = "Number of concurrent JDBC connections from the JDBC pool used by the ISInternal function that can be used by the Statistics Data Collector.", required = true)
    public int maxJdbcPoolConnections;
    @ApiField(description = "Whether the Statics Data Collector is enabled.", required = true, validValues = {"true", "false"})
    public boolean enabledDataCollection;
}
