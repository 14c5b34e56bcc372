/*
 * Reports a Swagger document that API Portal refused, always with the API Portal message filled
 * from the connection's host and the descriptor name, and no cause.
 */
package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.resources.APMessageBundle;

/** API Portal refused the descriptor's Swagger document. */
public class InvalidSwaggerException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public InvalidSwaggerException(APIConnection connection, String descriptorName) {
        super(null, APMessageBundle.API_PORTAL_INVALID_SWAGGER, connection.getHost(), descriptorName);
    }
}
