/*
 * One constructor takes a message and one wraps a cause, both passed straight to AccessException.
 */
package com.zallador.is.enterprisegateway.framework;

import com.wm.app.b2b.server.AccessException;

/** The enterprise gateway refused a request. */
public class EnterpriseGatewayException extends AccessException {

    private static final long serialVersionUID = 1L;

    public EnterpriseGatewayException(String message) {
        super(message);
    }

    public EnterpriseGatewayException(Throwable cause) {
        super(cause);
    }
}
