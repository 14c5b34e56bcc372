/*
 * Resolves dynamic variables in a flat Properties set in place, then masks credentials. process
 * walks a snapshot of the string property names and replaces each value whose resolved form
 * differs. It then overwrites password-like entries with asterisks.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;

import java.util.Properties;
import java.util.Set;

public class TemplatePropertiesProcessor extends AbstractDynamicVariablesProcessor {

    @Override
    public String getType() {
        return "template";
    }
    
    private boolean isPassword(String key) {
        // The password ending matches in any case, but securityCredentials and useSubjectCreds
        // match only in exact case, and a null key never matches.
        if (key != null && (key.toLowerCase().endsWith("password") || key.endsWith("securityCredentials") || key.endsWith("useSubjectCreds")))
            return true;                
        return false;
    }

    @Override
    public void process(Properties dynamicProperties) throws DynamicVariablesException {

        Set<String> keys = dynamicProperties.stringPropertyNames();
        for (String key : keys) {
            String value = dynamicProperties.getProperty(key, "");
            DynamicVariable variable = processVariable(value);
            if (!value.equals(variable.getValue()))
                // changed value
                dynamicProperties.put(key, variable.getValue());
            // Masking comes after substitution, so a masked key always ends up as ***** whatever
            // it resolved to.
            if (isPassword(key))
                dynamicProperties.put(key, "*****");
        }
    }

}
