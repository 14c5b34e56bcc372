/*
 * Names the IP address to remove from the denied list; the single String field holds one address
 * per instance.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;
import com.zallador.is.admin.rec.Structure;
import com.zallador.is.admin.rec.Validatable;

@ApiRec(description = "Configuration to remove a IP address from the denied IP address list.")
public class DeniedIPIn implements Structure, Validatable {
    @ApiField(description = "IP  address to be removed from denied IP address list.", required = true)
    public String IP;
}
