package com.zallador.is.enterprisegateway;

import com.zallador.is.enterprisegateway.alert.EnterpriseGatewayAlert;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayException;
import com.zallador.is.enterprisegateway.framework.EnterpriseGatewayFilter;
import com.wm.app.b2b.server.HTTPState;
import com.wm.app.b2b.server.UserManager;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSService;
import com.wm.util.JournalLogger;

/** Helpers of the enterprise gateway, the server that forwards outside requests to this one. */
public final class EnterpriseGatewayUtil {

    private EnterpriseGatewayUtil() {
    }

    /**
     * The client's address: the first address of X-Forwarded-For unless that field is to be
     * ignored, else the address of the connection.
     */
    public static String getHostAddr(HTTPState state, boolean ignoreXForwardedFor) {
        if (!ignoreXForwardedFor) {
            String xff = state.getRequestFieldValue("X-Forwarded-For");
            if (xff != null && !xff.trim().isEmpty())
                return xff.split(",")[0].trim();
        }
        return state.getHostAddr();
    }

    /** This server holds no enterprise gateway licence. */
    public static boolean isEnterpriseGatewayLicensed() {
        return false;
    }

    /** The service a custom filter names must be a service of the namespace. */
    public static void validateCustomService(String svcName) throws EnterpriseGatewayException {
        if (svcName == null || !(Namespace.current().getNode(NSName.create(svcName)) instanceof NSService))
            throw new EnterpriseGatewayException("The custom filter service " + svcName + " does not exist");
    }

    /** The user a custom filter service runs as must exist; none means the default. */
    public static void validateRunAsUser(String runAsUser, String svcName) throws EnterpriseGatewayException {
        if (runAsUser != null && UserManager.getUser(runAsUser) == null)
            throw new EnterpriseGatewayException("The user " + runAsUser + " to run " + svcName + " as does not exist");
    }

    /** A filter refused the request: logs it under the rule and refuses the request with the message. */
    public static void processError(EnterpriseGatewayFilter filter, String message, EnterpriseGatewayAlert alertConfig)
            throws EnterpriseGatewayException {
        JournalLogger.logError(41, 149, new Object[] { filter.getParentRule().getName(), filter.getName(), message });
        throw new EnterpriseGatewayException(message);
    }
}
