package com.zallador.is.enterprisegateway.framework;

/** A custom filter of the enterprise gateway refused a request, having set the response itself. */
public class EnterpriseGatewayCustomFilterException extends EnterpriseGatewayException {

    private static final long serialVersionUID = 1L;

    public EnterpriseGatewayCustomFilterException(String message) {
        super(message);
    }
}
