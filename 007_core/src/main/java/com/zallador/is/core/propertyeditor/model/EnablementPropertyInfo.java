/*
 * Pairs a property value with the list of items it enables and the list it disables. Both lists
 * are stored by reference and default to null.
 */
package com.zallador.is.core.propertyeditor.model;

import com.zallador.is.core.propertyeditor.Constants;

import java.util.List;

public class EnablementPropertyInfo implements Constants {

    private List _enabledItems;
    private List _disabledItems;
    private String _propValue;

    /**
     * Leaves the value and both lists null until the setters are called.
     */
    public EnablementPropertyInfo() {

    }

    public EnablementPropertyInfo(String propValue) {
        _propValue = propValue;
    }

    public void setEnablement(List enablement) {
        _enabledItems = enablement;
    }

    public List getEnablement() {
        return _enabledItems;
    }

    public void setDisablement(List disablement) {
        _disabledItems = disablement;
    }

    public List getDisablement() {
        return _disabledItems;
    }

    /**
     * Returns the same list as getEnablement; the two methods are interchangeable.
     */
    public List getEnabledProperties() {
        return _enabledItems;
    }

    /**
     * Returns the same list as getDisablement, so changes made through either one are visible
     * through both.
     */
    public List getDisabledProperties() {
        return _disabledItems;
    }

    public String getPropertyValue() {
        return _propValue;
    }

    public void setPropertyValue(String propValue) {
        _propValue = propValue;
    }

}
