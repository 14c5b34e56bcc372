/*
 * Checked exception for WPM commands, whose message comes either from LogUtils.getString for an
 * error code and its variables or from given text.
 */
package com.zallador.is.wpm.api;

import com.zallador.is.wpm.utils.LogUtils;
import com.zallador.is.wpm.utils.WpmUtils;

/**
 * WPM Core command exceptions.
 */
public class WpmException extends Exception {

    public WpmException(int errorCode, Object... variables) {
        super(LogUtils.getString(errorCode, variables));
    }

    public WpmException(int errorCode, Throwable cause, Object... variables) {
        super(LogUtils.getString(errorCode, variables), cause);
    }

    public WpmException(String msg) {
        super(msg);
    }

    public WpmException(String msg, Throwable cause) {
        // Unlike the other constructors, this folds the cause's stack trace text into the message
        // and does not attach the cause.
        super(String.format("msg: %s  %s", msg, WpmUtils.stackTraceToString(cause)));
    }
    
    public WpmException(Throwable cause) {
        super(cause);
    }
}
