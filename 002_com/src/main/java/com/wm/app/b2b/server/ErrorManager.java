package com.wm.app.b2b.server;

import com.wm.util.StackTrace;
import com.wm.util.Values;

/**
 * Turns a failure into the error fields a caller of a service gets back.
 */
public final class ErrorManager {

    private ErrorManager() {
    }

    /** $error, $localizedError, $errorType and $errorDump of the exception. */
    public static Values handleError(Exception e) {
        Values error = new Values();
        error.put("$error", e.getMessage());
        error.put("$localizedError", e.getLocalizedMessage());
        error.put("$errorType", e.getClass().getName());
        error.put("$errorDump", StackTrace.getStackTrace(e));
        return error;
    }
}
