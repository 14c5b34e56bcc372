package com.wm.lang.schema;

import com.wm.lang.ns.NSException;

/**
 * A component could not be added to a schema because its name is already declared in the target
 * namespace.
 */
public class TNSException extends NSException {

    private static final long serialVersionUID = 1L;

    public TNSException(String message, String details) {
        super(message + "\n" + details);
    }

    public TNSException(Class<?> bundleClass, String key, String sourceId, String sub1, String sub2) {
        super(bundleClass, key, sourceId, new Object[] { sub1, sub2 });
    }
}
