package com.zallador.is.wpm.api;

import java.util.List;

/**
 * A package registry on a package source server.
 */
public interface IRegistry {

    String getName();

    IServer getServer();

    /**
     * @return the packages registered in this registry
     * @throws WpmException when the server cannot be read
     */
    List<IRegistryPackage> getPackages() throws WpmException;

    /**
     * @param packageName name of the package
     * @return the package with its location
     * @throws WpmException when the server cannot be read
     */
    IRegistryPackage getPackage(String packageName) throws WpmException;
}
