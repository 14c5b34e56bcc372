package com.wm.app.b2b.server;

import java.io.File;

/**
 * The directories of a server home: config/, logs/, packages/ (each package with config/,
 * code/classes, code/jars and ns/) and the folders under config/ that parts keep their files in.
 * With "create" set, each directory asked for is made when missing.
 */
public class Resources {

    private final File root;
    private boolean create;

    public Resources(String rootDir, boolean create) {
        this(new File(rootDir), create);
    }

    public Resources(File rootDir, boolean create) {
        this.root = rootDir.getAbsoluteFile();
        this.create = create;
    }

    /** A view of the same home. */
    public Resources(Resources other) {
        this(other.root, other.create);
    }

    public boolean isCreate() {
        return create;
    }

    public void setCreate(boolean create) {
        this.create = create;
    }

    /** The server home. */
    public File getRootDir() {
        return root;
    }

    /** The directory of the server's installation; the server home itself. */
    public File getIntegrationServerDir() {
        return root;
    }

    /** The name of this server instance: the name of its home directory. */
    public String getInstanceName() {
        return root.getName();
    }

    /** The directory "name" under parent, made when missing if create is set. */
    public File getDir(File parent, String name) {
        File d = new File(parent, name);
        if (create && !d.isDirectory())
            d.mkdirs();
        return d;
    }

    public File getConfigDir() {
        return getDir(root, "config");
    }

    public File getConfigFile(String name) {
        return new File(getConfigDir(), name);
    }

    public File getLogDir() {
        return getDir(root, "logs");
    }

    public File getPackagesDir() {
        return getDir(root, "packages");
    }

    public File getPackageDir(String pkgName) {
        return getDir(getPackagesDir(), pkgName);
    }

    public File getPackageConfigDir(String pkgName) {
        return getDir(getPackageDir(pkgName), "config");
    }

    /** Where a package's node definitions live: ns/ of the package. */
    public File getPackageNSDir(String pkgName) {
        return getDir(getPackageDir(pkgName), "ns");
    }

    public File getPackageClassesDir(String pkgName) {
        return getDir(getDir(getPackageDir(pkgName), "code"), "classes");
    }

    public File getPackageJarsDir(String pkgName) {
        return getDir(getDir(getPackageDir(pkgName), "code"), "jars");
    }

    public File getCachingDir() {
        return getDir(getConfigDir(), "Caching");
    }

    public File getSFTPDir() {
        return getDir(getConfigDir(), "sftp");
    }

    public File getSecurityDir() {
        return getDir(getConfigDir(), "security");
    }

    public File getHealthIndicatorsDir() {
        return getDir(getConfigDir(), "healthindicators");
    }

    public File getDynamicVariablesProcessorsDir() {
        return getDir(getConfigDir(), "dynamicVariables");
    }

    /** The embedded database of the server. */
    public File getCommonDbDir() {
        return getDir(getDir(root, "db"), "embedded");
    }
}
