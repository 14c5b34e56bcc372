/*
 * An implementation gets the request's state, the filter with its settings, the rule's alert
 * options and the internal request header, and refuses by throwing EnterpriseGatewayException.
 */
package com.zallador.is.enterprisegateway.framework;

import com.zallador.is.enterprisegateway.alert.EnterpriseGatewayAlert;
import com.wm.app.b2b.server.BundleUtil;
import com.wm.app.b2b.server.HTTPState;
import com.wm.net.HttpHeader;

import java.util.ResourceBundle;

/** Applies one kind of filter to a request that passes the enterprise gateway. */
public interface EnterpriseGatewayFilterProcessor {

    /**
     * Interface fields are static and final, so this bundle is loaded once and shared by every
     * implementation.
     */
    ResourceBundle bundle = BundleUtil.getBundle("com.zallador.is.enterprisegateway.resources.EnterpriseGatewayMsgBundle");

    void processFilter(HTTPState httpState, EnterpriseGatewayFilter filter, EnterpriseGatewayAlert alertConfig,
                       HttpHeader internalRequestHeader) throws EnterpriseGatewayException;
}
