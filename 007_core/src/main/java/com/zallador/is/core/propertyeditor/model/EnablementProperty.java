/*
 * A PropertyInfo built from a property element in the usual way that reports true from
 * isEnablementProperty. ElementInfo casts enablement list entries to this type.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.IDynamicMessages;

import org.w3c.dom.Element;

public class EnablementProperty extends PropertyInfo {


    public EnablementProperty(Element property, String helpPrefix,
            int sortIndex, IDynamicMessages dynamicMessages)

    throws ClassNotFoundException {

        super(property, helpPrefix, sortIndex, dynamicMessages);
    }

    @Override
    public boolean isEnablementProperty() {
        return true;
    }

}
