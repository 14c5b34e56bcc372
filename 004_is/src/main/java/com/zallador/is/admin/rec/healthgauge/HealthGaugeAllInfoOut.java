/*
 * Lists every health indicator in one response.
 */
package com.zallador.is.admin.rec.healthgauge;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "All the health indicators in Integration Server")
public class HealthGaugeAllInfoOut implements Structure {

    /**
     * The element type is Object because each entry may be either a Link or a full HealthGauge, so
     * check each entry's type before casting it.
     */
    @ApiField(description = "All health indicators.",
        oneOf={"com.zallador.is.admin.rec.Link", "com.zallador.is.admin.rec.healthgauge.HealthGauge"}
    )
    public Object[] indicators;
}
