package com.zallador.is.dynamicvariables;

import com.wm.util.LocalizedException;

/**
 * 
 * Config issue while decrypting values for System variables that are encrypted
 * 
 */
public class DynamicVariablesConfigException extends LocalizedException {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Wraps an underlying failure as the cause, so callers can still reach the original exception.
     */
    public DynamicVariablesConfigException(Throwable t) {
        super(t);
    }

    public DynamicVariablesConfigException(String msg) {
        super(msg);
    }

}
