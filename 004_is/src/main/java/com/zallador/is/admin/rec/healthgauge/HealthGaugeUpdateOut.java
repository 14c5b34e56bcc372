/*
 * Response to a health indicator update, returning the properties that changed along with an
 * optional message.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description="Result of updating the property values for a health indicator.")
public class HealthGaugeUpdateOut implements Structure {

    /**
     * This is the only required field; message may be absent.
     */
    @ApiField(description="Updated properties for the indicator.", required=true)
    public HealthIndicatorProperty[] updatedProperties;

    @ApiField(description="Success message for the result of the health indicator update.")
    public String message;
}
