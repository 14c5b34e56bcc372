package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.audit.config.IAuditLoggerConfig;
import com.wm.app.audit.impl.AuditLoggerDefaultConfig;
import com.wm.app.b2b.server.ServiceException;
import com.wm.app.b2b.server.audit.config.AuditConfigurator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;

import java.io.IOException;
import java.util.Map;

/**
 * The server's built-in services of the folder wm.server.auditing: the audit loggers' settings
 * (AuditConfigurator).
 */
public final class auditing {

    /** The areas whose events the security logger may write (its categories are some of them). */
    private static final String[] SECURITY_AREAS = { "Authentication", "Authorization", "Configuration" };
    /** Settings the server decides for each logger, which no caller changes. */
    private static final String[] FIXED = { "hasLevel", "hasSecurity", "hasMessaging", "canDisable", "isDBAllowed", "isFSAllowed" };

    private auditing() {
    }

    /** loggers: each audit logger by its loggerName. */
    public static void getAuditLoggers(IData pipeline) {
        new IDataMap(pipeline).put("loggers", AuditConfigurator.instance().getAuditLoggers().keySet().stream()
            .map(n -> IDataFactory.create(new Object[][] { { "loggerName", n } })).toArray(IData[]::new));
    }

    /**
     * The settings of the logger loggerName: flags (is..., has..., canDisable) as booleans, the
     * rest as text; the security logger's categories and all its areas (defaultAreas) as lists.
     */
    public static void getAuditLoggerDetails(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        for (Map.Entry<String, String> e : logger(p).getSettings().entrySet()) {
            String k = e.getKey();
            if (k.equals("categories")) {
                p.put(k, e.getValue().isEmpty() ? new String[0] : e.getValue().split(","));
                p.put("defaultAreas", SECURITY_AREAS.clone());
            } else {
                p.put(k, k.startsWith("is") || k.startsWith("has") || k.equals("canDisable") ? (Object) Boolean.valueOf(e.getValue()) : e.getValue());
            }
        }
    }

    /** Changes the settings of the logger loggerName that are given, under the keys of getAuditLoggerDetails. */
    public static void setAuditLoggerDetails(IData pipeline) throws ServiceException {
        IDataMap p = new IDataMap(pipeline);
        Map<String, String> s = logger(p).getSettings();
        for (String k : s.keySet().toArray(new String[0])) {
            Object v = p.get(k);
            if (v != null && !java.util.Arrays.asList(FIXED).contains(k))
                s.put(k, k.equals("categories") ? (v instanceof String[] ? String.join(",", (String[]) v) : String.valueOf(v).replaceAll(",$", "")) : String.valueOf(v));
        }
        save();
    }

    public static void enableLogger(IData pipeline) throws ServiceException {
        logger(new IDataMap(pipeline)).getSettings().put("isEnabled", "true");
        save();
    }

    public static void disableLogger(IData pipeline) throws ServiceException {
        logger(new IDataMap(pipeline)).getSettings().put("isEnabled", "false");
        save();
    }

    private static AuditLoggerDefaultConfig logger(IDataMap p) throws ServiceException {
        String name = p.getAsString("loggerName");
        IAuditLoggerConfig c = AuditConfigurator.instance().getAuditLoggers().get(name);
        if (c == null)
            throw new ServiceException("No audit logger " + name);
        return (AuditLoggerDefaultConfig) c;
    }

    private static void save() throws ServiceException {
        try {
            AuditConfigurator.instance().save();
        } catch (IOException e) {
            throw new ServiceException(e);
        }
    }
}
