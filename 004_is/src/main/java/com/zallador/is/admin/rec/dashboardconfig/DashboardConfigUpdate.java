/*
 * Carries the Dashboard settings a caller wants to change, using the same seven field names as
 * DashboardConfig. None of its ApiField annotations sets required, and all but
 * maxJdbcPoolConnections declare a default value instead.
 */
package com.zallador.is.admin.rec.dashboardconfig;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Updated configuration variables of the Statistics Data Collector module.")
public class DashboardConfigUpdate implements Structure {

    /**
     * The declared defaults are annotation metadata only. A freshly created instance holds 0 in
     * every int field and false in enabledDataCollection, not 256, 8, 1500000, 2 or true.
     */
    @ApiField(description = "Amount of JVM memory in MB to dedicate to the Lucene document engine (MB).", defaultValue = "256")
    public int luceneMemorySize;
    @ApiField(description = "Number of resources that can be indexed concurrently.", defaultValue = "8")
    public int indexerThreadCount;
    @ApiField(description = "Number of search requests that can execute concurrently.", defaultValue = "8")
    public int searcherThreadCount;
    @ApiField(description = "The maximum number of results permitted by the Statistics Data Collector.", defaultValue = "1500000")
    public int maxResults;
    @ApiField(description = "The maximum amount of data to retain measured in days.", defaultValue = "2")
    public int retentionDays;
    @ApiField(description = "Number of concurrent JDBC connections from the JDBC pool used by the ISInternal function that can be used by the  Statistics Data Collector.")
    public int maxJdbcPoolConnections;
    @ApiField(description = "Whether the Statistics Data Collector is enabled.", defaultValue = "true", validValues = {"true", "false"})
    public boolean enabledDataCollection;
}
