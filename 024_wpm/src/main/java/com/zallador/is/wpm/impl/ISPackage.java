/*
 * Holds an in-memory record of a package: a required name, an optional version and description, a
 * relative path and directory set after construction, a force-enable flag and a growing set of
 * local resources. The three constructors chain, so each one runs the name check and creates the
 * empty resource set before it stores the version or the flag. addExternalResources wraps each
 * file in a LocalResource under one shared path, merges these into the package's set and returns
 * only the ones built in that call. Equality and hashing use name and version only, so path,
 * directory, description, flag and resources never affect set or map lookups.
 */
package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.ILocalResource;
import com.zallador.is.wpm.api.IPackage;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Implementation of the IPackage interface for ISPackage. Contains data about the
 * ISPackage and its external resources.
 *
 */
public class ISPackage implements IPackage {

    String name = null;

    String description = null;

    String version = null;

    Path path = null;

    File pkgDir = null;

    /**
     * Created by the name constructor, so it is non-null for every instance; it only grows, and an
     * entry equal to one already held (same path and same file name) is not added twice.
     */
    Set<ILocalResource> resources = null;

    /**
     * boolean variable to check if the package is being forced to be
     * enabled/disabled
     */
    boolean forceEnable = false;

    /**
     * Constructor.
     *
     * @param name
     */
    public ISPackage(String name) {

        // StringUtils.isEmpty rejects null and "" but lets a blank name such as " " through.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("'name' is a required parameter");
        }
        this.resources = new HashSet<ILocalResource>();
        this.name = name;
    }

    /**
     * Constructor.
     *
     * @param name
     * @param version
     */
    public ISPackage(String name, String version) {
        this(name);
        this.version = version;
    }

    /**
     * Constructor.
     *
     * @param name
     * @param version
     * @param forceEnable
     */
    public ISPackage(String name, String version, boolean forceEnable) {
        this(name, version);
        this.forceEnable = forceEnable;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public Path getRelativePath() {
        return this.path;
    }

    public void setRelativePath(Path path) {
        this.path = path;
    }

    @Override
    public File getResource() {
        return this.pkgDir;
    }

    public void setFile(File pkgDir) {
        this.pkgDir = pkgDir;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String desc) {
        this.description = desc;
    }

    @Override
    public Set<ILocalResource> addExternalResources(Path resourcePath, File... resources) {
        // A fresh set is built first so the return value holds only this call's resources; with a
        // null or empty array the method returns an empty set and leaves this.resources unchanged.
        Set<ILocalResource> localResources = new HashSet<ILocalResource>();
        if ((resources != null) && (resources.length > 0)) {
            for (File resource : resources) {
                // The LocalResource constructor throws IllegalArgumentException on a null path or
                // a null file, so a null resourcePath fails only when at least one file is passed.
                LocalResource lr = new LocalResource(resourcePath, resource);
                localResources.add(lr);
            }
        }
        // Example: files a.jar and b.jar under path p give two entries; if the set already holds a
        // resource for p named a.jar, addAll keeps the old one, yet the returned set still lists
        // both new objects.
        this.resources.addAll(localResources);
        return localResources;

    }

    @Override
    public Set<ILocalResource> getExternalResources() {
        // A read-only view of the live set rather than a snapshot, so resources added later appear
        // through a view obtained earlier.
        return Collections.unmodifiableSet(this.resources);
    }

    /**
     * Sets the forceEnable variable
     *
     * @param forceEnable
     */
    public void setForceEnable(boolean forceEnable) {
        this.forceEnable = forceEnable;
    }

    @Override
    public boolean getForceEnable() {
        return this.forceEnable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ISPackage isPackage = (ISPackage) o;
        // Two packages with the same name and both versions null are equal; version is part of
        // hashCode too, so calling setVersion on a package held in a hash-based set changes the
        // hash it was stored under.
        return Objects.equals(this.name, isPackage.name) && Objects.equals(this.version, isPackage.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.name, this.version);
    }

}
