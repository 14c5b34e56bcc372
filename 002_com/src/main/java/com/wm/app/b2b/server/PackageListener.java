package com.wm.app.b2b.server;

/** Told by the package manager before and after each package loads and unloads. */
public interface PackageListener {

    void preload(String pkgName) throws Exception;

    void postload(String pkgName) throws Exception;

    void preunload(String pkgName) throws Exception;

    void postunload(String pkgName) throws Exception;
}
