package com.zallador.is.wpm.api;

/**
 * Outcome of an operation: all succeeded, all failed, or both.
 */
public enum Status {
    SUCCESS,
    FAILURE,
    BOTH;
}
