/*
 * A PropertyInfo built from a property element like any other, except that isConditionalProperty
 * returns true, so callers can tell conditional properties apart.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.IDynamicMessages;

import org.w3c.dom.Element;

public class ConditionalProperty extends PropertyInfo {


    public ConditionalProperty(String conditionValue, Element property, String helpPrefix,
            int sortIndex, IDynamicMessages dynamicMessages)

    throws ClassNotFoundException {

        super(property, helpPrefix, sortIndex, dynamicMessages);
    }

    @Override
    public boolean isConditionalProperty() {
        return true;
    }

}
