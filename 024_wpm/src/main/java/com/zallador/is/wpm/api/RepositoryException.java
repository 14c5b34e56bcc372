/*
 * Repository error; both constructors pass their arguments unchanged to WpmException.
 */
package com.zallador.is.wpm.api;

/**
 * Error raised by a repository.
 */
public class RepositoryException extends WpmException {

    public RepositoryException(String msg) {
        super(msg);
    }

    public RepositoryException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
