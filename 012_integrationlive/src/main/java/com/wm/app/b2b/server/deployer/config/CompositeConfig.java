package com.wm.app.b2b.server.deployer.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The deployable assets (components) of one package, named after it.
 */
public class CompositeConfig {

    private final String name;
    private final List<ComponentConfig> components = new ArrayList<ComponentConfig>();

    public CompositeConfig(String name) {
        this.name = name;
    }

    public List<ComponentConfig> getComponents() {
        return components;
    }
}
