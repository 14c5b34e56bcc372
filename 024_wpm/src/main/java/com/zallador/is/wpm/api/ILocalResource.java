package com.zallador.is.wpm.api;

import java.io.File;
import java.nio.file.Path;

/**
 * A resource in the local file system.
 */
public interface ILocalResource {

    /**
     * @return the path the resource is relative to
     */
    Path getRelativePath();

    /**
     * @return the resource file
     */
    File getResource();
}
