package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One deployable asset: its name, its implementation type and its settings.
 */
public class ComponentConfig {

    private final String name;
    private String implementationType;
    private final List<PropertyConfig> properties = new ArrayList<PropertyConfig>();

    public ComponentConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getImplementationType() {
        return implementationType;
    }

    /** The asset's name as it appears in configuration variable keys. */
    public String getDynamicVariableKey() {
        return name;
    }

    public List<PropertyConfig> getProperties() {
        return properties;
    }
}
