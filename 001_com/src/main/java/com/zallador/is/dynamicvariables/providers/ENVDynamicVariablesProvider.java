/*
 * Resolves "$env{NAME}" references from the process environment, reusing the substitution loop in
 * SecretDynamicVariablesProvider.replace so only the lookup of a value differs.
 */
package com.zallador.is.dynamicvariables.providers;

import com.zallador.is.dynamicvariables.IDynamicVariablesProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Variables from the process environment: "$env{NAME}" stands for the value of the environment
 * variable NAME.
 */
public class ENVDynamicVariablesProvider implements IDynamicVariablesProvider {

    public static final String PREFIX = "$env{";

    @Override
    public String getDynamicVariablePrefix() {
        return PREFIX;
    }

    @Override
    public String replaceDynamicVariable(String content) {
        return SecretDynamicVariablesProvider.replace(this, content);
    }

    @Override
    public String getDynamicVariableValue(String key) {
        // An unset variable gives null, which makes replace leave the reference as written.
        return System.getenv(key);
    }

    @Override
    public Map<String, String> getDynamicVariables() {
        // Copies the environment into a mutable map, because System.getenv() returns an
        // unmodifiable view.
        return new HashMap<String, String>(System.getenv());
    }
}
