/*
 * Reports a 401 from the target, with a message filled from the connection's host, user name and
 * tenant.
 */
package com.zallador.is.metadata.api.exception;

import com.zallador.is.metadata.api.APIConnection;
import com.zallador.is.metadata.resources.APMessageBundle;

/** The target answered 401 to the connection's user. */
public class AuthorizationException extends AbstractException {

    private static final long serialVersionUID = 1L;

    public AuthorizationException(APIConnection connection, String type, String descriptorName) {
        // Any type other than exactly "API_PORTAL", null included, selects the API Gateway
        // message.
        super(null, API_PORTAL.equals(type) ? APMessageBundle.API_PORTAL_INVALID_AUTH : APMessageBundle.API_GATEWAY_INVALID_AUTH,
            connection.getHost(), connection.getUserName(), connection.getTenant());
    }
}
