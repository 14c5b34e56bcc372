package com.zallador.is.wpm.api;

/**
 * Type of a message: input, output or error.
 */
public enum MessageType {
    IN,
    OUT,
    ERR;
}
