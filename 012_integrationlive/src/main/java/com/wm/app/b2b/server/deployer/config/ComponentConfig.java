/*
 * A component is created with only its name, which also serves as display name and variable key
 * until they are set otherwise. Its type comes later through setImplementation, as
 * ComponentConfigFactory does, and CompositeConfig selects components by that type. Properties and
 * references are kept in the order they are added.
 */
package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One deployable asset: its name, its implementation type and its settings.
 */
public class ComponentConfig {

    private final String name;
    /**
     * Null until setImplementation is called; CompositeConfig.getComponents(type) never matches a
     * component in that state.
     */
    private String implementationType;
    private final List<PropertyConfig> properties = new ArrayList<PropertyConfig>();
    private final List<ReferenceConfig> references = new ArrayList<ReferenceConfig>();
    private String displayName;
    private String dynamicVariableKey;
    private boolean dynamic;

    public ComponentConfig(String name) {
        this.name = name;
        this.displayName = name;
        this.dynamicVariableKey = name;
    }

    public void setImplementation(ImplementationConfig implementation) {
        // Only the implementation's type string is kept.
        this.implementationType = implementation.getType();
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDynamicVariableKey(String dynamicVariableKey) {
        this.dynamicVariableKey = dynamicVariableKey;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public void addProperty(PropertyConfig property) {
        properties.add(property);
    }

    /** Each property's value by its name. */
    public Map<String, String> getPropertiesAsStringMap() {
        // The LinkedHashMap keeps the order in which properties were added; for a repeated name
        // the later value wins, but the entry stays where the first one was.
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (PropertyConfig property : properties) {
            map.put(property.getName(), property.getValue());
        }
        return map;
    }

    /** A reference to the component componentName; type is run (needed at run time) or design. */
    public void addReference(String id, String componentName, String displayName, String type) {
        references.add(new ReferenceConfig(componentName));
    }

    /**
     * The live list is returned, so a caller's changes alter this component.
     */
    public List<ReferenceConfig> getReferences() {
        return references;
    }

    public String getName() {
        return name;
    }

    public String getImplementationType() {
        return implementationType;
    }

    /** The asset's name as it appears in configuration variable keys. */
    public String getDynamicVariableKey() {
        return dynamicVariableKey;
    }

    /**
     * Also the live list, not a copy.
     */
    public List<PropertyConfig> getProperties() {
        return properties;
    }
}
