package com.zallador.is.wpm.api;

/**
 * Kinds of repositories.
 */
public enum RepositoryType {
    GIT,
    LOCAL;
}
