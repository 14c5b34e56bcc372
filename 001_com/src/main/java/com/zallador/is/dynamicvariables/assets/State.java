/*
 * Fixed set of asset states, each paired with display text that toString returns and fromValue
 * parses back, ignoring case.
 */
package com.zallador.is.dynamicvariables.assets;

import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * State enum contains values of Asset's state
 *
 */
public enum State {
    ENABLED("Enabled"),
    DISABLED("Disabled"),
    SUSPENDED("Suspended"),
    UNKNOWN("Unknown"),
    NOT_APPLICABLE("Not applicable");

    private String displayName;

    State(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.displayName;
    }

    /**
     * Empty or null input yields null; matching uses the display text, so "not applicable" maps to
     * NOT_APPLICABLE while the constant name "NOT_APPLICABLE" has no match and throws.
     */
    public static State fromValue(String value) throws DynamicVariablesException {
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        for (State e : State.values()) {
            if (e.displayName.equalsIgnoreCase(value)) {
                return e;
            }
        }
        throw new DynamicVariablesException(DynamicVariablesHelper.getMessage(56, new Object[] { value }));
    }
}
