package com.zallador.is.wpm.registry;

import com.zallador.is.wpm.api.IRegistryPackageLocation;

/**
 * Source repository of a registry package and the key that grants access to it.
 */
public class RegistryPackageLocation implements IRegistryPackageLocation {

    private final String sourceURL;
    private final String sourceToken;

    public RegistryPackageLocation(String sourceURL, String sourceToken) {
        this.sourceURL = sourceURL;
        this.sourceToken = sourceToken;
    }

    @Override
    public String getSourceURL() {
        return sourceURL;
    }

    @Override
    public String getSourceToken() {
        return sourceToken;
    }
}
