package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.resources.APMessageBundle;

/** The name given is not a descriptor of the kind to publish. */
public class InvalidNamespaceException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public InvalidNamespaceException(APIConnection connection, String type, String descriptorName) {
        super(null, API_PORTAL.equals(type) ? APMessageBundle.API_PORTAL_INVALID_NAMESPACE : APMessageBundle.API_GATEWAY_INVALID_NAMESPACE,
            descriptorName);
    }
}
