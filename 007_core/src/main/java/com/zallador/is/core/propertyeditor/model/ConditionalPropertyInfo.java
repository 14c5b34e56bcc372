/*
 * Maps condition values to lists of conditional properties. The map is supplied through
 * setConditions, and getConditionalProperties looks up a value and casts the result to a List.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.propertyeditor.Constants;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ConditionalPropertyInfo implements Constants {

    private Map _conditions;

    public ConditionalPropertyInfo(Element elem) {

    }

    public void setConditions(Map conditions) {
        _conditions = conditions;
    }

    public Map getConditions() {
        return _conditions;
    }

    /**
     * Needs setConditions first, because the constructor leaves the map null. A value with no
     * entry yields null.
     */
    public List getConditionalProperties(String value) {
        return (List)_conditions.get(value);
    }
}
