/*
 * Reports the outcome of enabling or disabling one health indicator: which indicator it was, which
 * of the two actions ran, and a message for the caller.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Result of an administrative action on a health indicator,")
public class HealthGaugeActionOut implements Structure {

    /**
     * Uses the same twelve-name list as HealthGauge, so a new indicator needs adding to both
     * lists.
     */
    @ApiField(description="Indicator name.",
        required=true,
        validValues={"Adapters", "JDBC", "JMS", "JNDIAliases", "RemoteServers", "SFTPServers", "UMAliases",
                     "Cluster", "Diskspace", "Memory", "ServiceThread", "Sessions"}
    )
    public String name;

    /**
     * Holds the verb that ran, not the resulting boolean state.
     */
    @ApiField(description="Action successfully executed on the indicator.",
        required=true,
        validValues={"disable", "enable"}
    )
    public String action;

    @ApiField(description="Success message for the result of the administrative action.", required=true)
    public String message;
}
