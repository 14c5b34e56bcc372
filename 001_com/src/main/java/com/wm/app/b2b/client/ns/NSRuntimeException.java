package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.ServiceException;

/**
 * Carries the failure of a server call through namespace methods that declare no exceptions.
 */
public class NSRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** The failure of the call. */
    public final ServiceException se;

    public NSRuntimeException(ServiceException se) {
        super(se.getMessage(), se);
        this.se = se;
    }
}
