/*
 * Mutable Long-valued asset property; identity and flags are set once in the constructor, and the
 * value, default, options and lookup reference are set through mutators, then read by
 * IAssetProperty.toIDataMap via the getters.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetProperty;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LongProperty implements IAssetProperty<Long> {

    private String propertyKey; 
    private String name; 
    private String displayName; 
    private PropertyType type; 
    private boolean isRequired; 
    private boolean isSecret; 
    private Long value; 
    private Long defaultValue;
    /**
     * Empty from the start, so callers and serialization get an empty list, not null, before any
     * option is added.
     */
    private List<IAssetValueOption<Long>> possibleValues = new ArrayList<IAssetValueOption<Long>>();
    private String lookupReference;

    public LongProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {

        this.propertyKey = propertyKey;
        this.name = name;
        this.displayName = displayName;
        this.isRequired = isRequired;
        this.isSecret = isSecret;
        // Type is always LONG for this class; nothing changes it after construction.
        this.type = PropertyType.LONG;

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
     * No range or option check; null leaves the property unset.
     */
    public void setValue(Long value) {
        this.value = value;
    }

    public Long getValue() {
        return this.value;
    }

    public void setDefaultValue(Long defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Long getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Duplicates are not filtered; each call adds one entry at the end.
     */
    public void addPossibleValue(IAssetValueOption valueOption) {
        this.possibleValues.add(valueOption);
    }

    public List<IAssetValueOption<Long>> getPossibleValues() {
        return Collections.unmodifiableList(this.possibleValues);
    }

    /**
     * toIDataMap passes this to put whether or not it has been set.
     */
    public void setLookupReference(String lookupReference) {
        this.lookupReference = lookupReference;
    }

    public String getLookupReference() {
        return this.lookupReference;
    }
}
