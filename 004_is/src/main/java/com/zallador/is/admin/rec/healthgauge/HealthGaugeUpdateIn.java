/*
 * Request body with the new property values for one health indicator; the indicator's name is not
 * part of this body.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description=
    "An array of the properties to update for the indicator. Each " +
    "property has two fields: propertyName and value."
)
public class HealthGaugeUpdateIn implements Structure {

    /**
     * Entries reuse HealthIndicatorProperty, so each one needs both propertyName and value.
     */
    @ApiField(description="An array of the properties to update for the indicator.", required=true)
    public HealthIndicatorProperty[] properties;
}
