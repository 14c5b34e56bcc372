package com.zallador.is.health;

/** A health indicator could not be registered, loaded, saved or run. */
public class SagHealthIndicatorException extends Exception {

    private static final long serialVersionUID = 1L;

    public SagHealthIndicatorException(String message) {
        super(message);
    }

    public SagHealthIndicatorException(Throwable cause) {
        super(cause);
    }
}
