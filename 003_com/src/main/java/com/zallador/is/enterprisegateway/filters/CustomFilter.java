package com.zallador.is.enterprisegateway.filters;

import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayFilter;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayRule;

/** A filter that lets a service decide on the request, run as a given user. */
public class CustomFilter extends EnterpriseGatewayFilter {

    private final String customServiceName;
    private final String runAsUser;

    public CustomFilter(String name, EnterpriseGatewayRule parentRule, String customServiceName, String runAsUser) {
        super(name, parentRule);
        this.customServiceName = customServiceName;
        this.runAsUser = runAsUser;
    }

    public String getCustomServiceName() {
        return customServiceName;
    }

    public String getRunAsUser() {
        return runAsUser;
    }
}
