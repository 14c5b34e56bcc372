package com.wm.app.b2b.server;

import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The audit loggers of the server. Security events go to the server log when the "Security"
 * logger is on (watt.server.audit.security.enabled, default true); other loggers are switched by
 * name.
 */
public final class AuditLogManager {

    public static final String SECURITY_LOGGER = "Security";
    public static final String ERROR_LOGGER = "Error";

    private static final Set<String> enabled = new ConcurrentSkipListSet<>();

    static {
        if (Config.getBooleanProperty(true, "watt.server.audit.security.enabled"))
            enabled.add(SECURITY_LOGGER);
        enabled.add(ERROR_LOGGER);
    }

    private AuditLogManager() {
    }

    public static boolean isSecurityLogEnabled() {
        return enabled.contains(SECURITY_LOGGER);
    }

    public static boolean isLoggerEnabled(String name) {
        return name != null && enabled.contains(name);
    }

    public static void enableLogger(String name) throws java.io.IOException {
        enabled.add(name);
    }

    public static void disableLogger(String name) throws java.io.IOException {
        enabled.remove(name);
    }

    /** The id of this server in audit records: host name and port. */
    public static String getAuditServerId() {
        String host;
        try {
            host = Config.getLocalHost().getHostName();
        } catch (Exception e) {
            host = "localhost";
        }
        return host + ":" + Config.getProperty("5555", "watt.server.port");
    }

    /** Writes a security event: its type, message id, result and values. */
    public static void securityLog(String eventType, String msgId, String result, Object... values) {
        if (!isSecurityLogEnabled())
            return;
        String text = eventType + " " + msgId + " " + result
            + (values == null || values.length == 0 ? "" : " " + Arrays.toString(values));
        JournalLogger.logInfo(0, 14, text);
    }

    /** Writes an error to the error audit log. */
    public static void errorLog(Throwable t) {
        if (isLoggerEnabled(ERROR_LOGGER))
            JournalLogger.logError(1, 14, t);
    }
}
