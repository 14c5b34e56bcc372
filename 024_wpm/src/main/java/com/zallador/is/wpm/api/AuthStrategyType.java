package com.zallador.is.wpm.api;

/**
 * List of authetication strategies used by repository commands such as clone, pull, commit, push of Git.
 */
public enum AuthStrategyType {
    /**
     * Constant names are API; valueOf lookups by name fail if renamed.
     */
    NONE,
    BASIC_AUTH,
    JWT,
    CTP,
    SSH_KEY;
}
