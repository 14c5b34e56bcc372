/*
 * An unchecked exception that carries either plain text or, through a LocalizedMessage, a bundle
 * key that is resolved only when the message is read. The message field decides which of the two
 * is used.
 */
package com.wm.util;

import java.util.Locale;

/**
 * An unchecked exception whose message may come from a message bundle.
 */
public class LocalizedRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Null for the plain-text constructors, which is what makes getMessage fall back to
     * Throwable's own text.
     */
    private LocalizedMessage message;

    public LocalizedRuntimeException() {
        super();
    }

    public LocalizedRuntimeException(String msg) {
        super(msg);
    }

    public LocalizedRuntimeException(Class<?> bundleClass, String bundleKey, String sourceId) {
        this(bundleClass, bundleKey, sourceId, (Object[]) null);
    }

    public LocalizedRuntimeException(Class<?> bundleClass, String bundleKey, String sourceId, String sub) {
        this(bundleClass, bundleKey, sourceId, new Object[] { sub });
    }

    public LocalizedRuntimeException(Class<?> bundleClass, String bundleKey, String sourceId, Object[] subs) {
        // Throwable's own message is set to the key, and it is seen only where the overridden
        // methods are bypassed.
        super(bundleKey);
        message = new LocalizedMessage(bundleClass, bundleKey, sourceId, subs);
    }

    public String getMessage() {
        return message == null ? super.getMessage() : message.getMessage();
    }

    public String getLocalizedMessage(Locale locale) {
        return message == null ? super.getMessage() : message.getLocalizedMessage(locale);
    }
}
