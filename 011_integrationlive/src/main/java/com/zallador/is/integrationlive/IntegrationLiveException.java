/*
 * Checked exception for this package. CompressionUtil raises it for an unsupported compression
 * scheme, and its constructors mirror Exception's message, message-with-cause and cause-only
 * forms.
 */
package com.zallador.is.integrationlive;

public class IntegrationLiveException extends Exception {
    private static final long serialVersionUID = 1L;

    public IntegrationLiveException(String message) {
        super(message);
    }

    public IntegrationLiveException(String message, Throwable cause) {
        super(message, cause);
    }

    public IntegrationLiveException(Throwable ex) {
        super(ex);
    }
}
