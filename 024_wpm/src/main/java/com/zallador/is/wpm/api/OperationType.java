package com.zallador.is.wpm.api;

/**
 * List of operation types available in IS instance to third-party consumers of the WPM transport.
 */
public enum OperationType {
    /**
     * Reordering changes ordinal() values, so append new constants at the end.
     */
    INSTALL,
    UPDATE,
    UPLOAD,
    REMOVE,
    VALIDATE,
    LIST,
    SEARCH,
    CLEAN,
    SAVE,
    PULL,
    STATUS,
    LISTCOMMITS,
    RESET;
}
