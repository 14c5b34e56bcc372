/*
 * Plain record describing the server's current mode together with its quiesce port and quiesce
 * options. It repeats the three fields of ServerMode and adds a nested QuiescePortDetails and a
 * nested QuiesceOptions.
 */
package com.zallador.is.admin.rec.quiesce;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Information about the current Integration Server mode and quiesce port.")
public class QuiesceDetail implements Structure {
    @ApiField(description = "Whether this instance of Integration Server is in quiesce mode.")
    public boolean isQuiesceMode;

    /**
     * mode is a free String that sits beside the boolean isQuiesceMode, and nothing in this class
     * ties the two together, so whoever fills the record sets each one separately.
     */
    @ApiField(description = "Mode for this instance of Integration Server where mode can be QUIESCE or ACTIVE.", validValues = {"QUIESCE", "ACTIVE"})
    public String mode;

    @ApiField(description = "Whether this is an Integration Agent.")
    public boolean isIntegrationAgent;

    @ApiField(description = "Quiesce port details.")
    public QuiescePortDetails port;

    @ApiField(description = "Quiesce options details.")
    public QuiesceOptions options;
}
