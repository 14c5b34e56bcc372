/*
 * Adds to the shared denial-of-service limits a whenLimitExceeds action that either adds the
 * offending IP to the deny list or blocks it for blockInterval minutes. The deny-list option is
 * the declared default.
 */
package com.zallador.is.admin.rec.eg;

import com.zallador.is.admin.anno.ApiField;
import com.zallador.is.admin.anno.ApiRec;

@ApiRec(description = "Denial of service filter based on IP addresses.")
public class DoSIPFilterInOut extends DoSFilterInOut {
    @ApiField(description = "Action to be taken when the number of requests from a non-trusted IP address exceeds the specified limits. Set to Add to Deny List to permanently deny future requests from the IP address. Set to Block to block for a set interval. ", defaultValue = "Add to Deny List", required = false, validValues = {"Add to Deny List", "Block"})
    public String whenLimitExceeds;
}
