/*
 * Adds to the shared denial-of-service limits a whenLimitExceeds action whose only listed valid
 * value is Block, which is also its default.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Global denial of service filter.")
public class DoSGlobalFilterInOut extends DoSFilterInOut {
    @ApiField(description = "The action to be taken when the number of requests from a non-trusted IP address exceeds the specified limits.", required = false, defaultValue = "Block", validValues = {"Block"})
    public String whenLimitExceeds;
}
