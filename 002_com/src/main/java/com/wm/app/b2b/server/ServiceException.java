/*
 * Defines the exception a service throws to its caller, as an NSException; each constructor passes
 * its arguments on to the matching NSException constructor: none, a message, a cause, or a bundle
 * class and key with a source id and substitutions.
 */
package com.wm.app.b2b.server;

import com.wm.lang.ns.NSException;

/** A service failed; what a service throws to its caller. */
public class ServiceException extends NSException {

    private static final long serialVersionUID = 1L;

    public ServiceException() {
        super();
    }

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(Class<?> bundleClass, String bundleKey) {
        // Passes an empty source id on to the three-argument form.
        super(bundleClass, bundleKey, "");
    }

    public ServiceException(Class<?> bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }

    public ServiceException(Class<?> bundleClass, String bundleKey, String sourceId, String sub) {
        super(bundleClass, bundleKey, sourceId, sub);
    }

    public ServiceException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }
}
