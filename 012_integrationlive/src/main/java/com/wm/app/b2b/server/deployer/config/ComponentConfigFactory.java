package com.wm.app.b2b.server.deployer.config;

public final class ComponentConfigFactory {

    private ComponentConfigFactory() {
    }

    /** A component of the given name and implementation type. */
    public static ComponentConfig createComponentConfig(String name, String implementationType) {
        ComponentConfig component = new ComponentConfig(name);
        component.setImplementation(new ImplementationConfig(implementationType));
        return component;
    }
}
