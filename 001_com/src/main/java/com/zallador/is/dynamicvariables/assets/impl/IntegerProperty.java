/*
 * Mutable Integer-valued asset property: the constructor fixes key, names, required and secret
 * flags, and setters supply the current value, default, selectable options and lookup reference
 * that IAssetProperty.toIDataMap later writes out.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetProperty;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IntegerProperty implements IAssetProperty<Integer> {

    private String propertyKey; 
    private String name; 
    private String displayName; 
    private PropertyType type; 
    private boolean isRequired; 
    private boolean isSecret; 
    private Integer value; 
    private Integer defaultValue;
    /**
     * Never null and empty at first; options are serialized in the order they are appended.
     */
    private List<IAssetValueOption<Integer>> possibleValues = new ArrayList<IAssetValueOption<Integer>>();
    private String lookupReference;

    public IntegerProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {

        this.propertyKey = propertyKey;
        this.name = name;
        this.displayName = displayName;
        this.isRequired = isRequired;
        this.isSecret = isSecret;
        // Fixed to INTEGER here; there is no setter for the type.
        this.type = PropertyType.INTEGER;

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
     * Stores any Integer, including null, without checking it against the options list.
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return this.value;
    }

    /**
     * The default is kept apart from the value; both are written to the map as separate entries.
     */
    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getDefaultValue() {
        return this.defaultValue;
    }

    public void addPossibleValue(IAssetValueOption valueOption) {
        this.possibleValues.add(valueOption);
    }

    /**
     * Wraps the internal list read-only instead of copying it, so it reflects options added after
     * the call.
     */
    public List<IAssetValueOption<Integer>> getPossibleValues() {
        return Collections.unmodifiableList(this.possibleValues);
    }

    public void setLookupReference(String lookupReference) {
        this.lookupReference = lookupReference;
    }

    public String getLookupReference() {
        return this.lookupReference;
    }
}
