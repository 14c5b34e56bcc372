package com.zallador.is.wpm.api;

/**
 * Where the source of a registry package is kept.
 */
public interface IRegistryPackageLocation {

    /**
     * @return the URL of the source repository
     */
    String getSourceURL();

    /**
     * @return the key that grants access to the source, or null
     */
    String getSourceToken();
}
