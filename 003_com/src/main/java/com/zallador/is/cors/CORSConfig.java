/*
 * Each getter reads its property from Config at call time, so a changed setting takes effect on
 * the next call; the defaults are CORS off, no origins, the common HTTP methods, empty header
 * lists, no credentials and max age -1.
 */
package com.zallador.is.cors;

import com.wm.util.Config;
import com.wm.util.Strings;

/** The server's cross-origin settings (watt.server.cors.*), read on each call. */
public final class CORSConfig {

    private static final CORSConfig instance = new CORSConfig();

    private CORSConfig() {
    }

    public static CORSConfig getInstance() {
        return instance;
    }

    public boolean isCorsEnabled() {
        return Config.getBooleanProperty(false, "watt.server.cors.enabled");
    }

    /** The allowed origins; "*" allows any. */
    public String[] getAllowedOrigins() {
        return list("watt.server.cors.allowedOrigins", "");
    }

    public String[] getSupportedMethods() {
        return list("watt.server.cors.supportedMethods", "GET,POST,PUT,DELETE,OPTIONS,HEAD,PATCH");
    }

    public String getSupportedHeaders() {
        return Config.getProperty("", "watt.server.cors.supportedHeaders");
    }

    public String getExposedHeaders() {
        return Config.getProperty("", "watt.server.cors.exposedHeaders");
    }

    public boolean supportsCredentials() {
        return Config.getBooleanProperty(false, "watt.server.cors.supportsCredentials");
    }

    /**
     * The handler sends Access-Control-Max-Age only for values of 0 or more, so the default -1
     * sends none.
     */
    public int getMaxAge() {
        return Config.getIntProperty(-1, "watt.server.cors.maxAge");
    }

    /**
     * Splits the comma-separated setting with Strings.getCSL; a null result becomes an empty
     * array, so callers can loop without a null check.
     */
    private static String[] list(String key, String def) {
        String[] l = Strings.getCSL(Config.getProperty(def, key));
        return l == null ? new String[0] : l;
    }
}
