/*
 * Subtype of IntegrationLiveException with the same three constructor forms, so any catch of
 * IntegrationLiveException also catches it.
 */
package com.zallador.is.integrationlive;

public class IntegrationLiveSessionCreateException extends IntegrationLiveException {

    private static final long serialVersionUID = 1L;

    public IntegrationLiveSessionCreateException(String msg) {
        super(msg);
    }

    public IntegrationLiveSessionCreateException(Throwable t) {
        super(t);
    }

    public IntegrationLiveSessionCreateException(String message, Throwable cause) {
        super(message, cause);
    }

}
