/*
 * Smaller mode-only record that carries the same three fields that open QuiesceDetail, without the
 * port and options details.
 */
package com.zallador.is.admin.rec.quiesce;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about Integration Server mode.")
public class ServerMode implements Structure {
    @ApiField(description = "Whether this instance of Integration Server is in Quiesce Mode.")
    public boolean isQuiesceMode;

    /**
     * Only QUIESCE and ACTIVE are listed as valid; the boolean isQuiesceMode is a separate field
     * and is not derived from this string here.
     */
    @ApiField(description = "Value of the mode of this instance of Integration Server", validValues = {"QUIESCE", "ACTIVE"})
    public String mode;

    @ApiField(description = "Whether this is an Integration Agent.")
    public boolean isIntegrationAgent;
}
