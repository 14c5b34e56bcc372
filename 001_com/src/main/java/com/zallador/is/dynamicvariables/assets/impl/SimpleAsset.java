/*
 * Basic asset with fixed identity (type, id, display name, optional category) and mutable state,
 * source metadata and property groups; IAsset.toIDataMap serializes it through the getters.
 */
package com.zallador.is.dynamicvariables.assets.impl;

import com.zallador.is.dynamicvariables.assets.IAsset;
import com.zallador.is.dynamicvariables.assets.IAssetPropertyGroup;
import com.zallador.is.dynamicvariables.assets.State;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SimpleAsset implements IAsset {

    private String assetId;
    private String displayName;
    private String type;
    private String category;
    private State state;
    /**
     * LinkedHashMap keeps metadata keys in insertion order; putting an existing key replaces its
     * value.
     */
    private Map sourceMetadata = new LinkedHashMap();
    /**
     * LinkedHashSet keeps groups in insertion order and drops a group equal to one already added.
     */
    private Set propertyGroups = new LinkedHashSet();

    /**
     * This constructor leaves category null.
     */
    public SimpleAsset(String type, String assetId, String displayName) {
        this.type = type;
        this.assetId = assetId;
        this.displayName = displayName;
    }

    /**
     * Note the argument order: category comes first, then type, id and display name.
     */
    public SimpleAsset(String category, String type, String assetId, String displayName) {
        this(type, assetId, displayName);
        this.category = category;

    }

    public String getAssetId() {
        return this.assetId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getType() {
        return this.type;
    }

    public String getCategory() {
        return this.category;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    public void addSourceMetadata(String key, String value) {
        this.sourceMetadata.put(key, value);
    }

    /**
     * Read-only views are returned, so changes go through the add methods, and are visible in
     * views already handed out.
     */
    public Map<String, String> getSourceMetadata() {
        return Collections.unmodifiableMap(this.sourceMetadata);
    }

    public void addPropertyGroup(IAssetPropertyGroup propertyGroup) {
        this.propertyGroups.add(propertyGroup);
    }

    public Set<IAssetPropertyGroup> getPropertyGroups() {
        return Collections.unmodifiableSet(this.propertyGroups);
    }

}
