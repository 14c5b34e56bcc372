package com.zallador.is.enterprisegateway;

import com.wm.app.b2b.server.HTTPState;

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
}
