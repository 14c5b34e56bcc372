/*
 * Signals a failed namespace operation. It carries a plain message, a cause, or a key into a
 * message bundle class with the id of its source and values for the message's placeholders.
 */
package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/** A namespace operation failed. */
public class NSException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public NSException() {
        super();
    }

    public NSException(String message) {
        super(message);
    }

    public NSException(Throwable cause) {
        super(cause);
    }

    public NSException(Class<?> bundleClass, String bundleKey, String sourceId) {
        super(bundleClass, bundleKey, sourceId);
    }

    public NSException(Class<?> bundleClass, String bundleKey, String sourceId, String sub) {
        super(bundleClass, bundleKey, sourceId, sub);
    }

    /**
     * Each entry of subs fills the matching numbered placeholder of the keyed message.
     */
    public NSException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
        super(bundleClass, bundleKey, sourceId, subs);
    }

    /**
     * Null until setErrorDetails stores the details.
     */
    private com.wm.data.IData errorDetails;

    /** Details of the failure that the server sent with it. */
    public void setErrorDetails(com.wm.data.IData details) {
        errorDetails = details;
    }
}
