package com.wm.app.b2b.server.deployer.config;

/**
 * The implementation (asset type) of a component, such as iswmcloudaccount.
 */
public class ImplementationConfig {

    private final String type;

    public ImplementationConfig(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
