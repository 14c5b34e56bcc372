/*
 * Boolean value with a display label, offered as one allowed choice for a property; both fields
 * can be replaced after construction, and IAssetValueOption.toIDataMap writes them out.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetValueOption;

public class BooleanValueOption implements IAssetValueOption<Boolean> {

    private Boolean value;
    private String displayName;

    public void setValue(Boolean value) {
        this.value = value;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public BooleanValueOption(Boolean value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public Boolean getValue() {
        return this.value;
    }

    public String getDisplayName() {
        return this.displayName;
    }

}
