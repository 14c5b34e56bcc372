/*
 * Reports the outcome of an administrative action on the Dashboard configuration: a message with
 * the execution status, followed by the seven settings DashboardConfig carries, with the same
 * names and types, so the resulting configuration is returned alongside the status. It does not
 * extend DashboardConfig, so a field added to or changed in one class is not reflected in the
 * other.
 */
package com.zallador.is.admin.rec.dashboardconfig;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Output of the administrative action on the Dashboard configuration and Statistics Data Collector.")
public class DashboardConfigActionOut implements Structure {
    /**
     * Free text; the class puts no constraint on its content or format.
     */
    @ApiField(description = "The execution status of the administrative action.", required = true)
    public String message;
    @ApiField(description = "Amount of JVM memory in MB to dedicate to the Lucene document engine.", required = true)
    public int luceneMemorySize;
    @ApiField(description = "Number of resources that can be indexed concurrently.", required = true)
    public int indexerThreadCount;
    @ApiField(description = "Number of search requests that can execute concurrently.", required = true)
    public int searcherThreadCount;
    @ApiField(description = "The maximum number of results permitted by the Statistics Data Collector.", required = true)
    public int maxResults;
    @ApiField(description = "The maximum number of days to retain data in the database used by the Statistics Data Collector.", required = true)
    public int retentionDays;
    @ApiField(description = "Number of concurrent JDBC connections from the JDBC pool used by the ISInternal function that can be used by the Statistics Data Collector.", required = true)
    public int maxJdbcPoolConnections;
    @ApiField(description = "Whether the Statistics Data Collector is enabled.", required = true, validValues = {"true", "false"})
    public boolean enabledDataCollection;
}
