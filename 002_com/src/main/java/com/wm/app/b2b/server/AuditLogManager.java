package com.wm.app.b2b.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wm.app.audit.impl.AuditLoggerDefaultConfig;
import com.wm.app.b2b.server.audit.config.AuditConfigurator;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.coder.IDataXMLCoder;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The audit loggers of the server, on or off as their settings in config/auditing.cnf say
 * (AuditConfigurator). Security events go to the server log when the "Security Logger" is on and
 * watt.server.audit.security.enabled (default true). Runs of the services of packages other than
 * the Wm packages go to the "Service Logger" (a Started and an end record; the input pipeline
 * too at level verbose; for a service whose audit settings were set, as they say) and their
 * errors to the "Error Logger": as JSON lines in
 * logs/ServiceAudit.log and logs/ErrorAudit.log, or, when the logger's destination is the
 * database, as rows of IS_AUDIT_LOG in ISInternal.
 */
public final class AuditLogManager {

    public static final String SECURITY_LOGGER = "Security Logger";
    public static final String ERROR_LOGGER = "Error Logger";
    public static final String SERVICE_LOGGER = "Service Logger";
    /** The form of auditTimestamp in the records. */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final Set<String> enabled = new ConcurrentSkipListSet<>();
    private static final Gson GSON = new Gson();
    private static final java.lang.reflect.Type RECORD = new TypeToken<LinkedHashMap<String, String>>() { }.getType();
    private static boolean tableChecked;

    private AuditLogManager() {
    }

    public static boolean isSecurityLogEnabled() {
        return Config.getBooleanProperty(true, "watt.server.audit.security.enabled") && isLoggerEnabled(SECURITY_LOGGER);
    }

    public static boolean isLoggerEnabled(String name) {
        AuditLoggerDefaultConfig c = name == null || Server.getHomeDir() == null ? null : AuditConfigurator.instance().getAuditLogger(name);
        return c != null ? Boolean.parseBoolean(c.getSettings().get("isEnabled")) : name != null && enabled.contains(name);
    }

    public static void enableLogger(String name) throws java.io.IOException {
        enabled.add(name);
        AuditLoggerDefaultConfig c = AuditConfigurator.instance().getAuditLogger(name);
        if (c != null)
            c.getSettings().put("isEnabled", "true");
    }

    public static void disableLogger(String name) throws java.io.IOException {
        enabled.remove(name);
        AuditLoggerDefaultConfig c = AuditConfigurator.instance().getAuditLogger(name);
        if (c != null)
            c.getSettings().put("isEnabled", "false");
    }

    /**
     * A service run being audited: its ids, start, the run that called it, the service's audit
     * settings (null when never set) and its input pipeline while it waits for a record.
     */
    public static final class Run {
        final String service, contextID, rootContextID, user;
        final Run parent;
        final long start = System.currentTimeMillis();
        IData audit;
        String pipeline;

        Run(String service, Run parent, String user) {
            this.service = service;
            this.parent = parent;
            this.user = user;
            contextID = UUID.randomUUID().toString();
            rootContextID = parent == null ? contextID : parent.rootContextID;
        }
    }

    /**
     * Called as a service starts: writes its Started record when the service logger is on (with
     * the pipeline at level verbose, or as the service's includePipeline says: always, or onError
     * in its Failed record), and gives the run to hand to serviceEnded; null when the service is
     * not audited.
     */
    public static Run serviceStarted(BaseService svc, InvokeState state, IData pipeline) {
        String pkg = svc.getPackageName();
        if (pkg == null || pkg.startsWith("Wm") || !(isLoggerEnabled(SERVICE_LOGGER) || isLoggerEnabled(ERROR_LOGGER)))
            return null;
        Run run = new Run(svc.getNSName().getFullName(), (Run) state.getPrivateData("$auditRun"),
            state.getUser() == null ? null : state.getUser().getName());
        state.setPrivateData("$auditRun", run);
        run.audit = svc.getAuditSettings();
        if (isLoggerEnabled(SERVICE_LOGGER)) {
            String include = run.audit != null ? IDataUtil.getString(run.audit.getCursor(), "includePipeline")
                : "verbose".equals(AuditConfigurator.instance().getAuditLogger(SERVICE_LOGGER).getSettings().get("level")) ? "always" : "never";
            if ("always".equals(include) || "onError".equals(include)) {
                try {
                    run.pipeline = new String(new IDataXMLCoder().encodeToBytes(pipeline), StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Server.logError(e);
                }
            }
            if (logs(run, false)) {
                Map<String, String> r = record(run, "Started");
                if ("always".equals(include)) {
                    r.put("pipeline", run.pipeline);
                    run.pipeline = null;
                }
                write(SERVICE_LOGGER, r);
            }
        }
        return run;
    }

    /** Called as an audited service ends: its end record, and its error when error is not null. */
    public static void serviceEnded(Run run, InvokeState state, Throwable error) {
        if (run == null)
            return;
        state.setPrivateData("$auditRun", run.parent);
        String duration = String.valueOf(System.currentTimeMillis() - run.start);
        if (isLoggerEnabled(SERVICE_LOGGER) && logs(run, error != null)) {
            Map<String, String> r = record(run, error == null ? "Completed" : "Failed");
            r.put("duration", duration);
            if (error != null)
                r.put("errorMessage", String.valueOf(error.getMessage()));
            if (error != null && run.pipeline != null)
                r.put("pipeline", run.pipeline);
            write(SERVICE_LOGGER, r);
        }
        if (error != null && isLoggerEnabled(ERROR_LOGGER)) {
            Map<String, String> r = record(run, null);
            r.put("errorMessage", String.valueOf(error.getMessage()));
            r.put("duration", duration);
            StringWriter trace = new StringWriter();
            error.printStackTrace(new PrintWriter(trace));
            r.put("errStackTrace", trace.toString());
            List<String> stack = new ArrayList<>();
            for (Run p = run.parent; p != null; p = p.parent)
                stack.add(p.service);
            r.put("serviceStack", String.join(",", stack));
            write(ERROR_LOGGER, r);
        }
    }

    /**
     * Whether the service logger writes a record of the run (a failure when failed): always for a
     * service whose audit settings were never set; else none when enableAuditing is never (or
     * topLevelService and an audited run called it), and only failures when logOn is onError.
     */
    private static boolean logs(Run run, boolean failed) {
        if (run.audit == null)
            return true;
        String on = IDataUtil.getString(run.audit.getCursor(), "enableAuditing"), logOn = IDataUtil.getString(run.audit.getCursor(), "logOn");
        return !"never".equals(on) && !("topLevelService".equals(on) && run.parent != null)
            && (failed || !"onError".equals(logOn));
    }

    private static Map<String, String> record(Run run, String status) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("auditTimestamp", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
        r.put("contextID", run.contextID);
        r.put("parentContextID", run.parent == null ? "" : run.parent.contextID);
        r.put("rootContextID", run.rootContextID);
        r.put("serverID", getAuditServerId());
        r.put("serviceName", run.service);
        r.put("userID", run.user);
        if (status != null)
            r.put("status", status);
        return r;
    }

    /** The audit log file of a logger: "Service Logger" writes logs/ServiceAudit.log. */
    private static File file(String logger) {
        return new File(Server.getLogDir(), logger.split(" ")[0] + "Audit.log");
    }

    private static boolean toDatabase(String logger) {
        return AuditConfigurator.instance().getAuditLogger(logger).isDestinationDatabase();
    }

    private static synchronized void write(String logger, Map<String, String> record) {
        try {
            if (toDatabase(logger)) {
                Connection c = connection();
                try (PreparedStatement ps = c.prepareStatement("INSERT INTO IS_AUDIT_LOG (LOGGER, RECORD) VALUES (?, ?)")) {
                    ps.setString(1, logger);
                    ps.setString(2, GSON.toJson(record));
                    ps.executeUpdate();
                } finally {
                    JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
                }
            } else {
                file(logger).getParentFile().mkdirs();
                Files.writeString(file(logger).toPath(), GSON.toJson(record) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        } catch (Exception e) {
            Server.logError(e);
        }
    }

    /** The records of an audit log, oldest first; each value as text, the pipeline only when asked. */
    public static synchronized List<IData> readRecords(String logger, boolean withPipeline) throws Exception {
        List<String> lines = new ArrayList<>();
        if (toDatabase(logger)) {
            Connection c = connection();
            try (PreparedStatement ps = c.prepareStatement("SELECT RECORD FROM IS_AUDIT_LOG WHERE LOGGER = ? ORDER BY ID")) {
                ps.setString(1, logger);
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next())
                        lines.add(rs.getString(1));
                }
            } finally {
                JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
            }
        } else if (file(logger).isFile()) {
            lines = Files.readAllLines(file(logger).toPath(), StandardCharsets.UTF_8);
        }
        List<IData> out = new ArrayList<>();
        for (String line : lines) {
            if (line.isBlank())
                continue;
            Map<String, String> r = GSON.fromJson(line, RECORD);
            if (!withPipeline)
                r.remove("pipeline");
            IData d = IDataFactory.create();
            com.wm.data.IDataCursor dc = d.getCursor();
            r.forEach((k, v) -> dc.insertAfter(k, v));
            out.add(d);
        }
        return out;
    }

    /**
     * Removes from an audit log the records written before the time given (in TIME_FORMAT), and
     * gives them, oldest first, with their pipelines.
     */
    public static synchronized List<IData> removeRecordsBefore(String logger, String auditTimestamp) throws Exception {
        List<String> kept = new ArrayList<>();
        List<IData> removed = new ArrayList<>();
        for (IData d : readRecords(logger, true)) {
            if (IDataUtil.getString(d.getCursor(), "auditTimestamp").compareTo(auditTimestamp) < 0) {
                removed.add(d);
            } else {
                Map<String, String> r = new LinkedHashMap<>();
                com.wm.data.IDataCursor c = d.getCursor();
                while (c.next())
                    r.put(c.getKey(), (String) c.getValue());
                kept.add(GSON.toJson(r));
            }
        }
        if (toDatabase(logger)) {
            Connection c = connection();
            try (PreparedStatement del = c.prepareStatement("DELETE FROM IS_AUDIT_LOG WHERE LOGGER = ?")) {
                del.setString(1, logger);
                del.executeUpdate();
            } finally {
                JDBCConnectionManager.releaseConnection(JDBCConnectionManager.IS_INTERNAL, c);
            }
            for (String line : kept)
                write(logger, GSON.fromJson(line, RECORD));
        } else if (file(logger).isFile()) {
            Files.write(file(logger).toPath(), kept, StandardCharsets.UTF_8);
        }
        return removed;
    }

    /** A connection to ISInternal, with the table IS_AUDIT_LOG made on first use. */
    private static Connection connection() throws Exception {
        Connection c = JDBCConnectionManager.getConnection(JDBCConnectionManager.IS_INTERNAL);
        c.setAutoCommit(true);
        if (!tableChecked) {
            try (ResultSet rs = c.getMetaData().getTables(null, null, "IS_AUDIT_LOG", null)) {
                if (!rs.next()) {
                    try (Statement st = c.createStatement()) {
                        st.execute("CREATE TABLE IS_AUDIT_LOG (ID BIGINT GENERATED ALWAYS AS IDENTITY, LOGGER VARCHAR(64) NOT NULL, RECORD CLOB NOT NULL)");
                    }
                }
            }
            tableChecked = true;
        }
        return c;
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
