/*
 * Thrown when access is refused. Every constructor hands its arguments unchanged to
 * LocalizedException: a plain message, a cause, or a bundle class, key and source id with optional
 * extra values.
 */
package com.wm.app.b2b.server;

import com.wm.util.LocalizedException;

/** A request may not go on: its user failed to authenticate or lacks the right to it. */
public class AccessException extends LocalizedException {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public AccessException() {
        super();
    }

    public AccessException(String message) {
        super(message);
    }

    public AccessException(Throwable cause) {
        super(cause);
    }

    public AccessException(Class<?> bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }

    /**
     * This and the next overload add one value or an array of values to the bundle arguments,
     * passed on as given.
     */
    public AccessException(Class<?> bundleClass, String bundleKey, String sourceId, String sub) {
        super(bundleClass, bundleKey, sourceId, sub);
    }

    public AccessException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }
}
