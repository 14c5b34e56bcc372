package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.resources.APMessageBundle;

/** API Portal does not know the identifier kept for the descriptor; it is published anew. */
public class UUIDException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public UUIDException(APIConnection connection, String descriptorName, String identifier) {
        super(null, APMessageBundle.API_PORTAL_UDPATE_ERROR, descriptorName, identifier, connection.getHost());
    }
}
