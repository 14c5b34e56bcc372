package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.resources.APMessageBundle;

/** The request to the target could not be made from the descriptor. */
public class StreamCreationException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public StreamCreationException(Exception cause, String type, String descriptorName) {
        super(cause, API_PORTAL.equals(type) ? APMessageBundle.API_PORTAL_INTERNAL_ERROR : APMessageBundle.API_GATEWAY_INTERNAL_ERROR,
            descriptorName, cause.getMessage());
    }
}
