package com.zallador.is.wpm.api;

/**
 * A package registered in a registry.
 */
public interface IRegistryPackage {

    String getName();

    IRegistryPackageLocation getPackageLocation();
}
