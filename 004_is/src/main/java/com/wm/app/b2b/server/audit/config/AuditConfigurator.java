/*
 * Keeps a settings map for each of the eight audit loggers in a fixed list, built from defaults
 * and then overlaid with matching lines from auditing.cnf in the conf directory, and writes them
 * back. instance() caches one configurator per conf directory and rebuilds it when the server's
 * conf directory changes, so a server started in another home reads that home's file. Edits made
 * through a logger's getSettings map stay in memory until save writes every logger back, keyed
 * with the logger name as prefix.
 */
package com.wm.app.b2b.server.audit.config;

import com.wm.app.audit.config.IAuditLoggerConfig;
import com.wm.app.audit.impl.AuditLoggerDefaultConfig;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The server's audit loggers with their settings, kept in config/auditing.cnf under the server
 * home as "logger name.key=value" lines; a logger without saved settings has its defaults.
 */
public final class AuditConfigurator {

    private static final String FILE = "auditing.cnf";
    /**
     * Only these names become loggers. Lines in the file for any other name are read but never
     * used.
     */
    private static final String[] LOGGERS = { "Document Logger", "Error Logger", "Guaranteed Delivery Inbound Logger",
        "Guaranteed Delivery Outbound Logger", "Messaging Logger", "Security Logger", "Service Logger", "Session Logger" };
    /**
     * Access goes through the synchronized instance().
     */
    private static AuditConfigurator instance;

    /**
     * A LinkedHashMap keeps the loggers in the LOGGERS order.
     */
    private final Map<String, IAuditLoggerConfig> loggers = new LinkedHashMap<>();
    /**
     * The conf directory is fixed when the object is built and compared by instance() to detect a
     * new server home.
     */
    private final File dir = Server.getConfDir();

    private AuditConfigurator() {
        Properties saved = new Properties();
        File f = new File(dir, FILE);
        // With no file, every logger keeps its defaults. On a read error, the error is logged and
        // construction goes on with whatever saved holds.
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                saved.load(in);
            } catch (IOException e) {
                Server.logError(e);
            }
        }
        for (String name : LOGGERS) {
            Map<String, String> s = defaults(name);
            // The prefix includes the dot. For example, "Service Logger.level=verbose" sets level
            // to verbose for Service Logger alone, replacing the default brief.
            for (String k : saved.stringPropertyNames()) {
                if (k.startsWith(name + "."))
                    s.put(k.substring(name.length() + 1), saved.getProperty(k));
            }
            loggers.put(name, new AuditLoggerDefaultConfig(name, s));
        }
    }

    /** The audit loggers of the server whose home is current. */
    public static synchronized AuditConfigurator instance() {
        // File.equals compares the paths, so any other conf directory gives a fresh configurator
        // read from its own file.
        if (instance == null || !Server.getConfDir().equals(instance.dir))
            instance = new AuditConfigurator();
        return instance;
    }

    /** Every audit logger by its name. */
    public Map<String, IAuditLoggerConfig> getAuditLoggers() {
        // Only the map of loggers is read-only; each logger's settings map can still be changed.
        return Collections.unmodifiableMap(loggers);
    }

    /** The logger of the name, or null. */
    public AuditLoggerDefaultConfig getAuditLogger(String name) {
        // The cast holds because the constructor only stores AuditLoggerDefaultConfig. An unknown
        // name gives null.
        return (AuditLoggerDefaultConfig) loggers.get(name);
    }

    /** Writes the settings of every logger to config/auditing.cnf. */
    public synchronized void save() throws IOException {
        // Every key is written, defaults included, so after the first save the file holds the full
        // settings of all eight loggers.
        Properties p = new Properties();
        for (IAuditLoggerConfig c : loggers.values())
            ((AuditLoggerDefaultConfig) c).getSettings().forEach((k, v) -> p.setProperty(c.getName() + "." + k, v));
        // The file is overwritten whole, not merged with earlier content.
        try (OutputStream out = new FileOutputStream(new File(dir, FILE))) {
            p.store(out, "Audit logger settings");
        }
    }

    /** A logger's settings before any change: file destination, in-server queue, enabled for errors. */
    private static Map<String, String> defaults(String name) {
        Map<String, String> s = new HashMap<>();
        // Matching is on the name's first word. Only the Error and Security loggers start enabled.
        s.put("isEnabled", String.valueOf(name.startsWith("Error") || name.startsWith("Security")));
        // Document Logger starts with the database as its destination, and it is the only logger
        // whose isFSAllowed is false.
        s.put("isDatabase", String.valueOf(name.startsWith("Document")));
        s.put("isAsynchronous", "true");
        s.put("isGuaranteed", "true");
        s.put("maxQueueSize", "100000");
        s.put("maxRetries", "3");
        s.put("retryWait", "5");
        s.put("queueType", "lwq");
        // getConnectionAlias turns this empty value into null.
        s.put("connectionAlias", "");
        s.put("readerThreads", "1");
        s.put("hasLevel", String.valueOf(name.startsWith("Service")));
        s.put("hasSecurity", String.valueOf(name.startsWith("Security")));
        s.put("hasMessaging", String.valueOf(name.startsWith("Messaging")));
        s.put("canDisable", "true");
        s.put("isDBAllowed", "true");
        s.put("isFSAllowed", String.valueOf(!name.startsWith("Document")));
        if (name.startsWith("Service"))
            s.put("level", "brief");
        if (name.startsWith("Messaging"))
            s.put("logLevel", "0");
        if (name.startsWith("Security")) {
            s.put("categories", "Authentication,Authorization,Configuration");
            s.put("startup", "true");
            s.put("result", "Success or Failure");
        }
        return s;
    }
}
