package com.zallador.is.wpm.api;

import java.io.File;
import java.nio.file.Path;
import java.util.Set;

/**
 * Interface that represents set of attributes associated with a WPM package container object.
 */
public interface IPackage extends ILocalResource {
    /**
     * Retrieve package name value.
     *
     * @return String package name value
     */
    public String getName();

    /**
     * Retrieve package version value.
     *
     * @return String package version value.
     */
    public String getVersion();

    /**
     * Set package version value.
     *
     * @param version String must be of Semantic Versioning 2.0.0 format
     */
    public void setVersion(String version);

    /**
     * Retrieve package description value.
     *
     * @return String package description value
     */
    public String getDescription();

    /**
     * Set package description value.
     *
     * @param description String package description value
     */
    public void setDescription(String description);

    /**
     * Internal use for building package manifest structure.
     *
     * @param baseDir Folder path to processed for package manifest.
     * @param files Set of files to add to external resources
     * @return Set of new external resources.
     */
    public Set<ILocalResource> addExternalResources(Path baseDir, File... files);

    /**
     * Internal use for retrieving external resource files associated
     * with top-level package.
     *
     * @return Set of external resource objects.
     */
    public Set<ILocalResource> getExternalResources();

    /**
     * Retrieve flag value that indicates whether there is a file in this
     * package with the filename that is specified by the <code>FORCE_FILE_NAME</code>
     * constant. If the value is *true*, this is a package that should be
     * force (re)enabled after it has been (re)deployed to an IS instance. If
     * false, the package status should be left alone.
     *
     * @return Boolean value. True if a force enable file was present when the package was created, otherwise false.
     */
    boolean getForceEnable();
}
