/*
 * Name and value pair for one tunable setting of a health indicator, used by HealthGauge and by
 * the update request and response.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Properties for the health indicator.")
public class HealthIndicatorProperty implements Structure {

    /**
     * threshold is the only name listed as valid.
     */
    @ApiField(description="Property name.", validValues="threshold", required=true)
    public String propertyName;

    @ApiField(description="Descriptive, display name of the property.")
    public String displayName;

    /**
     * Numbers are sent as text, so a threshold of 80 travels as "80"; Cluster allows any positive
     * integer, and every other indicator allows 1 to 99.
     */
    @ApiField(description=
        "Property value. For the threshold property for the health indicator " +
        "\"Cluster\", use a positive integer as the value. For all other health " +
        "indicators, use an integer value from 1 to 99.",
        required=true
    )
    public String value;
}
