package com.zallador.is.wpm.api;

/**
 * Authentication strategy used by a repository.
 */
public interface IAuthStrategy {

    /**
     * @return the type of this strategy
     */
    AuthStrategyType getType();
}
