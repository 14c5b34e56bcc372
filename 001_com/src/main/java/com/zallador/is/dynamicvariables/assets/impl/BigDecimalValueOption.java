/*
 * Value-label pair for a BigDecimal property's allowed values, set by the constructor and
 * changeable through setters; IAssetValueOption.toIDataMap turns it into a map keyed value and
 * displayName.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetValueOption;

import java.math.BigDecimal;

public class BigDecimalValueOption implements IAssetValueOption<BigDecimal> {

    private BigDecimal value;
    private String displayName;

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public BigDecimalValueOption(BigDecimal value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public String getDisplayName() {
        return this.displayName;
    }

}
