/*
 * Holds the filter's name and its owning rule, both fixed at construction; subclasses add their
 * own settings, and error logging reads both names from here.
 */
package com.zallador.is.enterprisegateway.framework;

/** A filter of an enterprise gateway rule. */
public abstract class EnterpriseGatewayFilter {

    private final String name;
    private final EnterpriseGatewayRule parentRule;

    protected EnterpriseGatewayFilter(String name, EnterpriseGatewayRule parentRule) {
        this.name = name;
        this.parentRule = parentRule;
    }

    public String getName() {
        return name;
    }

    public EnterpriseGatewayRule getParentRule() {
        return parentRule;
    }
}
