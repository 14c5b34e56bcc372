package com.wm.app.b2b.server.deployer.config;

/**
 * A reference from a deployable asset to another, such as the package it needs.
 */
public class ReferenceConfig {

    private final String name;

    public ReferenceConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
