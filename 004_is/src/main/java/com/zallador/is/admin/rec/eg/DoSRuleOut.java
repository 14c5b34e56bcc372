/*
 * Returns the complete denial-of-service rule: the global filter, the IP-based filter and the
 * current denied IP list, all three marked required. The two filters share their limit fields
 * through DoSFilterInOut but allow different whenLimitExceeds values.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;

@ApiRec(description = "Denial of service rule output configuration.")
public class DoSRuleOut implements Structure {
    @ApiField(description = "Global denial of service filter.", required = true)
    public DoSGlobalFilterInOut globalDoS;
    @ApiField(description = "IP-based denial of service filter.", required = true)
    public DoSIPFilterInOut dosByIP;
    @ApiField(description = "List of IP address for which access is denied.", required = true)
    public String[] deniedIPList;
}
