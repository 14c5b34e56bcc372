package com.zallador.is.dynamicvariables;

import com.wm.util.LocalizedException;

/**
 * Failure while applying dynamic variables to a configuration file.
 */
public class DynamicVariablesException extends LocalizedException {

    private static final long serialVersionUID = 1L;

    public DynamicVariablesException(Throwable t) {
        super(t);
    }

    public DynamicVariablesException(String msg) {
        super(msg);
    }
}
