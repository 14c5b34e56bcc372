/*
 * Holds one message, keyed "149.38", for a custom filter service that stops a request; getFacility
 * and getContents hand the facility and the table to the base class.
 */
package com.zallador.is.enterprisegateway.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the enterprise gateway (facility 149). */
public class EnterpriseGatewayMsgBundle extends B2BListResourceBundle {

    public int getFacility() {
        return 149;
    }

    protected Object[][] getContents() {
        return contents;
    }

    static final Object[][] contents = {
        { "149.38", "The custom filter service did not allow the request to be forwarded." },
    };
}
