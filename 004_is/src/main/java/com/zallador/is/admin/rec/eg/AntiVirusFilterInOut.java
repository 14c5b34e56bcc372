/*
 * Holds the antivirus filter settings of a rule: an enable flag plus the ICAP server's name, host,
 * port and service used to scan request payloads. It is one of the filter types grouped in
 * FiltersInOut.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Antivirus filter configuration.")
public class AntiVirusFilterInOut implements Structure, Validatable {
    @ApiField(description = "Whether Enterprise Gateway Server is to scan incoming payloads for virus.", defaultValue = "false", required = false, validValues = {"false", "true"})
    public boolean isAntiVirusFilterEnabled;
    @ApiField(description = "A name for the ICAP server.", required = false)
    public String icapEngineName;
    @ApiField(description = "The host name or IP address of the machine on which the ICAP server is running.", required = false)
    public String icapHost;
    /**
     * Kept as a String rather than an int, so the class does not check that the value is numeric
     * or within a port range.
     */
    @ApiField(description = "The port number on which the ICAP server is listening.", required = false)
    public String icapPort;
    @ApiField(description = "The name of the service exposed by the ICAP server that can be used to scan the request payload for viruses.", required = false)
    public String icapService;
}
