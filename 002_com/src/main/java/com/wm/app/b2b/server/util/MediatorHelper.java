package com.wm.app.b2b.server.util;

/** Tells requests meant for the mediator (the API gateway's runtime) from the server's own. */
public final class MediatorHelper {

    private MediatorHelper() {
    }

    /** True for a URL under the mediator's directive ("ws", or watt.server.mediator.directive). */
    public static boolean isMediatorRequest(String url) {
        if (url == null)
            return false;
        String directive = System.getProperty("watt.server.mediator.directive", "ws");
        String path = url.startsWith("/") ? url.substring(1) : url;
        return path.equals(directive) || path.startsWith(directive + "/");
    }
}
