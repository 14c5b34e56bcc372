/*
 * Holds the description and current value of one string-typed asset property. The constructor
 * fixes the key, names, required and secret flags. The value, default value, lookup reference and
 * allowed value options are filled in afterwards through setters and addPossibleValue. Every
 * getter returns stored state without computing anything.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAssetProperty;
import com.zallador.is.dynamicvariables.assets.IAssetValueOption;
import com.zallador.is.dynamicvariables.assets.PropertyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StringProperty implements IAssetProperty<String> {
    private String propertyKey;
    private String name;
    private String displayName;
    private PropertyType type;
    private boolean isRequired;
    private boolean isSecret;
    private String value;
    private String defaultValue;
    /**
     * Starts as an empty list, so getPossibleValues never returns null, even when no option was
     * ever added.
     */
    private List<IAssetValueOption<String>> possibleValues = new ArrayList<>();
    private String lookupReference;

    public StringProperty(String propertyKey, String name, String displayName, boolean isRequired, boolean isSecret) {
        this.propertyKey = propertyKey;
        this.name = name;
        this.displayName = displayName;
        this.isRequired = isRequired;
        this.isSecret = isSecret;
        // The type is set only here and has no setter, so getType always reports STRING for this
        // class.
        this.type = PropertyType.STRING;
    }

    @Override
    public String getPropertyKey() {
        return this.propertyKey;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public PropertyType getType() {
        return this.type;
    }

    @Override
    public boolean isRequired() {
        return this.isRequired;
    }

    @Override
    public boolean isSecret() {
        return this.isSecret;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public String getDefaultValue() {
        return this.defaultValue;
    }

    /**
     * Options are kept in the order they are added, and duplicates are not rejected.
     */
    public void addPossibleValue(IAssetValueOption valueOption) {
        this.possibleValues.add(valueOption);
    }

    @Override
    public List<IAssetValueOption<String>> getPossibleValues() {
        // Returns a read-only view of the live list: options added later still show through it,
        // but callers cannot add or remove through it.
        return Collections.unmodifiableList(this.possibleValues);
    }

    public void setLookupReference(String lookupReference) {
        this.lookupReference = lookupReference;
    }

    @Override
    public String getLookupReference() {
        return this.lookupReference;
    }
}
