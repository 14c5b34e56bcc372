package com.zallador.is.enterprisegateway.framework;

/** A rule of the enterprise gateway: its name and the message a refused request gets. */
public class EnterpriseGatewayRule {

    private final String name;
    private final String errorMessage;

    public EnterpriseGatewayRule(String name, String errorMessage) {
        this.name = name;
        this.errorMessage = errorMessage;
    }

    public String getName() {
        return name;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
