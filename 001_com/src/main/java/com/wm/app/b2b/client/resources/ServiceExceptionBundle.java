/*
 * Maps the client's message keys to their English texts. Each key starts with 102, the facility
 * number that getFacility reports.
 */
package com.wm.app.b2b.client.resources;

import com.wm.util.B2BListResourceBundle;

/** Messages of the Java client's service calls. */
public class ServiceExceptionBundle extends B2BListResourceBundle {

    public static final String SVC_SESSION_EXPIRED = "102.1";
    public static final String SVC_SVR_UNREACHABLE = "102.2";
    public static final String SVC_NOT_CONNECTED = "102.3";
    public static final String SVC_HTTP_ERROR = "102.4";

    /**
     * Each row pairs a key constant with its text; {0} is a placeholder for a parameter of the
     * message.
     */
    static final Object[][] contents = {
        { SVC_SESSION_EXPIRED, "The session has expired or the service was not found" },
        { SVC_SVR_UNREACHABLE, "The server cannot be reached" },
        { SVC_NOT_CONNECTED, "Not connected to a server" },
        { SVC_HTTP_ERROR, "The server answered {0}" },
    };

    protected Object[][] getContents() {
        return contents;
    }

    public int getFacility() {
        return 102;
    }
}
