/*
 * Describes one health indicator as a Structure record: its name, an on/off flag and the list of
 * its tunable properties.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Information for a health indicator.")
public class HealthGauge implements Structure {

    /**
     * Only the twelve names listed in validValues are accepted, and HealthGaugeActionOut repeats
     * the same list.
     */
    @ApiField(description="Health indicator name.",
        required=true,
        validValues={"Adapters", "JDBC", "JMS", "JNDIAliases", "RemoteServers", "SFTPServers", "UMAliases",
                     "Cluster", "Diskspace", "Memory", "ServiceThread", "Sessions"}
    )
    public String name;

    @ApiField(description="Whether the health indicator is enabled.",
        validValues={"true", "false"}
    )
    public boolean enabled;

    /**
     * Each element holds a property name and a text value, as defined in HealthIndicatorProperty.
     */
    @ApiField(description="Health indicator properties.")
    public HealthIndicatorProperty[] properties;
}
