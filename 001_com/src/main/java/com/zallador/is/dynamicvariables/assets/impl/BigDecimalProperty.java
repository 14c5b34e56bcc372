/*
 * Mutable BigDecimal-valued asset property: key, names and required/secret flags are fixed by the
 * constructor, while value, default, allowed options and lookup reference are set afterwards.
 * IAssetProperty.toIDataMap reads everything back through the getters.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetProperty;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.PropertyType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BigDecimalProperty implements IAssetProperty<BigDecimal> {

    private String propertyKey; 
    private String name; 
    private String displayName; 
    private PropertyType type; 
    private boolean isRequired; 
    private boolean isSecret; 
    private BigDecimal value; 
    private BigDecimal defaultValue;
    /**
     * Starts empty so getPossibleValues never returns null; options keep the order they were added
     * in.
     */
    private List<IAssetValueOption<BigDecimal>> possibleValues = new ArrayList<IAssetValueOption<BigDecimal>>();
    private String lookupReference;

    public BigDecimalProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {

        this.propertyKey = propertyKey;
        this.name = name;
        this.displayName = displayName;
        this.isRequired = isRequired;
        this.isSecret = isSecret;
        // The type is fixed here and has no setter, so it always matches the BigDecimal value
        // type.
        this.type = PropertyType.BIGDECIMAL;

    }

    public String getPropertyKey() {
        return this.propertyKey;
    }

    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public PropertyType getType() {
        return this.type;
    }

    public boolean isRequired() {
        return this.isRequired;
    }

    public boolean isSecret() {
        return this.isSecret;
    }

    /**
     * No check against the possible values or the required flag is made; null is accepted.
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public BigDecimal getValue() {
        return this.value;
    }

    public void setDefaultValue(BigDecimal defaultValue) {
        this.defaultValue = defaultValue;
    }

    public BigDecimal getDefaultValue() {
        return this.defaultValue;
    }

    public void addPossibleValue(IAssetValueOption valueOption) {
        this.possibleValues.add(valueOption);
    }

    /**
     * Returns a read-only view: callers cannot add through it, but options added later via
     * addPossibleValue still show up in it.
     */
    public List<IAssetValueOption<BigDecimal>> getPossibleValues() {
        return Collections.unmodifiableList(this.possibleValues);
    }

    public void setLookupReference(String lookupReference) {
        this.lookupReference = lookupReference;
    }

    public String getLookupReference() {
        return this.lookupReference;
    }
}
