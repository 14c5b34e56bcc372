/*
 * Pairs a required relative path with a required file as one external resource of a package.
 * Equality accepts any ILocalResource whose path is equal and whose file has the same name,
 * without looking at the file's parent directory. hashCode uses the path alone, so equal resources
 * always share a hash and resources under one path share a bucket.
 */
package com.zallador.is.wpm.impl;

import com.zallador.is.wpm.api.ILocalResource;

import java.io.File;
import java.nio.file.Path;

/**
 * Implementation of ILocalResource interface for a resource on a local
 * directory.
 *
 */
public class LocalResource implements ILocalResource {

    private Path path = null;

    private File resourceFile = null;

    public LocalResource(Path resourcePath, File resourceFile) {
        super();

        if (resourcePath == null) {
            throw new IllegalArgumentException("'resourcePath' is a required parameter");
        }
        this.path = resourcePath;

        if (resourceFile == null) {
            throw new IllegalArgumentException("'resourceFile' is a required parameter");
        }
        this.resourceFile = resourceFile;
    }

    @Override
    public Path getRelativePath() {
        return this.path;
    }

    @Override
    public File getResource() {
        return this.resourceFile;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        // Example: x.jar in one directory and x.jar in another, under the same relative path,
        // compare equal because only getName() is checked.
        if (other instanceof ILocalResource otherLR) {
            return (this.getRelativePath().equals(otherLR.getRelativePath()) && this.getResource().getName()
                    .equals(otherLR.getResource().getName()));
        }
        else {
            return false;
        }

    }

    @Override
    public int hashCode() {
        return this.path.hashCode();
    }
}
