/*
 * Groups the components of one package in the order they are added; getComponents(type) filters
 * them by implementation type.
 */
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

    public String getName() {
        return name;
    }

    public List<ComponentConfig> getComponents() {
        return components;
    }

    /** The components of one implementation type. */
    public List<ComponentConfig> getComponents(String implementationType) {
        // A fresh list is built on each call. The argument's equals is used, so a null type throws
        // NullPointerException, and components with no type are never included.
        List<ComponentConfig> found = new ArrayList<ComponentConfig>();
        for (ComponentConfig component : components) {
            if (implementationType.equals(component.getImplementationType())) {
                found.add(component);
            }
        }
        return found;
    }

    public void addComponent(ComponentConfig component) {
        components.add(component);
    }
}
