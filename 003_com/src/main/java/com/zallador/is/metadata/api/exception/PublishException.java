package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.resources.APMessageBundle;

/** The target refused the descriptor: with the status code it answered, or, for an update on API Gateway, because the API is active. */
public class PublishException extends AbstractException {

    private static final long serialVersionUID = 1L;

    /** On API Portal, the descriptor and the status code; on API Gateway, the operation (UPDATE) and the descriptor. */
    public PublishException(APIConnection connection, String type, String arg1, String arg2) {
        super(null, API_PORTAL.equals(type) ? APMessageBundle.API_PORTAL_PUBLISH_ERROR : APMessageBundle.API_GATEWAY_UPDATE_ERROR,
            API_PORTAL.equals(type) ? new Object[] { connection.getHost(), arg1, arg2 } : new Object[] { arg2 });
    }

    public PublishException(APIConnection connection, String type, String operation, String descriptorName, String statusCode) {
        super(null, API_PORTAL.equals(type) ? APMessageBundle.API_PORTAL_PUBLISH_ERROR : APMessageBundle.API_GATEWAY_PUBLISH_ERROR,
            connection.getHost(), descriptorName, statusCode);
    }
}
