package com.zallador.is.enterprisegateway.alert;

/** The alert options of an enterprise gateway rule, handed on with a request that a filter refuses. */
public class EnterpriseGatewayAlert {
}
