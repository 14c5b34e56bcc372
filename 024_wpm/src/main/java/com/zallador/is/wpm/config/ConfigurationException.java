/*
 * Configuration error built from an error code with message variables, optionally with a cause, or
 * from a plain message.
 */
package com.zallador.is.wpm.config;

import com.zallador.is.wpm.api.WpmException;

/**
 * Error in the wpm.yml configuration.
 */
public class ConfigurationException extends WpmException {

    public ConfigurationException(int errorCode, Object[] variables) {
        super(errorCode, variables);
    }

    /**
     * WpmException takes the cause before the variables, so the order changes here.
     */
    public ConfigurationException(int errorCode, Object[] variables, Throwable cause) {
        super(errorCode, cause, variables);
    }

    public ConfigurationException(String msg) {
        super(msg);
    }
}
