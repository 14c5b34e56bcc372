/*
 * Localized exception built from a message string only; it offers no constructor that wraps a
 * cause.
 */
package com.zallador.is.dynamicvariables;

import com.wm.util.LocalizedException;

public class DynamicVariablesCriticalException extends LocalizedException {
    
    private static final long serialVersionUID = 1L;
    
    public DynamicVariablesCriticalException(String msg) {
        super(msg);
    }
}
