package com.wm.app.b2b.server;

import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.zallador.is.alert.AlertConstants;
import com.zallador.is.alert.AlertFrameworkDelegate;
import com.zallador.is.alert.AlertFrameworkDelegateHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

/**
 * The running server: its home directory and state. {@link Main} starts it; {@link #shutdown()}
 * stops it. Errors go to the server log, logs/server.log under the home.
 */
public final class Server {

    public static final String SERVER_CONFIG_FILE = "server.cnf";

    private static volatile File homeDir = new File(System.getProperty("user.dir")).getAbsoluteFile();
    private static volatile Resources resources = new Resources(homeDir, false);
    private static volatile boolean running;
    private static volatile CountDownLatch started = new CountDownLatch(1);
    private static volatile CountDownLatch stopped = new CountDownLatch(1);
    private static final java.util.List<Runnable> stopActions = new java.util.concurrent.CopyOnWriteArrayList<>();
    private static PrintStream log;

    private Server() {
    }

    /**
     * Makes a directory the server's home: creates config/, logs/ and packages/ when missing and
     * points the server log at logs/server.log.
     */
    public static synchronized void init(File home) throws IOException {
        homeDir = home.getAbsoluteFile();
        resources = new Resources(homeDir, true);
        resources.getConfigDir();
        resources.getPackagesDir();
        JournalLogger._configDir = resources.getConfigDir();
        if (log != null)
            log.close();
        log = new PrintStream(new FileOutputStream(new File(resources.getLogDir(), "server.log"), true), true, "UTF-8");
        JournalLogger.setOutput(log);
        started = new CountDownLatch(1);
        stopped = new CountDownLatch(1);
    }

    public static File getHomeDir() {
        return homeDir;
    }

    public static File getConfDir() {
        return resources.getConfigDir();
    }

    public static File getLogDir() {
        return resources.getLogDir();
    }

    public static Resources getResources() {
        return resources;
    }

    /** Marks the server as started, releasing those waiting for it. */
    static void setRunning() {
        running = true;
        started.countDown();
    }

    public static boolean isRunning() {
        return running;
    }

    /** Blocks until the server has started. */
    public static void waitForStartup() {
        try {
            started.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Blocks until the server has stopped. */
    public static void waitForShutdown() throws InterruptedException {
        stopped.await();
    }

    /** Something to do when the server stops, before its packages unload. */
    public static void onShutdown(Runnable action) {
        stopActions.add(0, action);
    }

    /** Stops the listeners, unloads the packages and closes the log; later calls do nothing. */
    public static void shutdown() {
        synchronized (Server.class) {
            if (!running)
                return;
            running = false;
        }
        JournalLogger.logInfo(2, 25, "Server stopping");
        for (Runnable r : stopActions) {
            try {
                r.run();
            } catch (RuntimeException e) {
                logError(e);
            }
        }
        stopActions.clear();
        PackageManager.shutdown();
        JournalLogger.logInfo(3, 25, "Server stopped");
        JournalLogger.setOutput(System.err);
        synchronized (Server.class) {
            if (log != null)
                log.close();
            log = null;
        }
        stopped.countDown();
    }

    /** True when the server starts without loading packages (watt.server.safeBoot). */
    public static boolean isSafeBoot() {
        return Config.getBooleanProperty(false, "watt.server.safeBoot");
    }

    /** True for a server hosted by the integration cloud (watt.server.iLive). */
    public static boolean inILive() {
        return Config.getBooleanProperty(false, "watt.server.iLive");
    }

    /** True when running in a container (the SAG_IS_CONTAINER environment variable is "true"). */
    public static boolean isMicroservicesContainer() {
        return "true".equalsIgnoreCase(System.getenv("SAG_IS_CONTAINER"));
    }

    /** This server holds no microservices licence. */
    public static boolean isMicroservicesLicensed() {
        return false;
    }

    /** No edge server is connected to this server. */
    public static boolean isEdgeServerConnected() {
        return false;
    }

    public static boolean isTransactionMeteringEnabled() {
        return Config.getBooleanProperty(false, "watt.server.transaction.metering.enabled");
    }

    public static void logError(Throwable t) {
        JournalLogger.logError(0, 25, getErrorText(t));
    }

    public static void logError(Throwable t, String message) {
        JournalLogger.logError(0, 25, message, getErrorText(t));
    }

    public static void logError(String trace, String message) {
        JournalLogger.logError(0, 25, message, trace);
    }

    /** The text of an error with its stack trace. */
    public static String getErrorText(Throwable t) {
        return Strings.getErrorText(t, true);
    }

    /** Raises an alert through the alerting framework, when it runs; otherwise only logs it. */
    public static long emitAlert(int channelId, AlertConstants.Severity severity, String subject,
            AlertConstants.ContentType contentType, String content) {
        AlertFrameworkDelegate delegate = AlertFrameworkDelegateHolder.getInstance().getDelegate();
        if (delegate == null) {
            JournalLogger.logWarning(4, 25, subject, content);
            return -1;
        }
        return delegate.emit(channelId, severity, subject, contentType, content);
    }

    public static long emitAlert(int channelId, AlertConstants.Severity severity, String subject, String content) {
        return emitAlert(channelId, severity, subject, AlertConstants.ContentType.PLAIN, content);
    }

    /**
     * Mails the administrator (watt.server.errorMail) through the SMTP server of
     * watt.server.smtpServer, in the background; without both only logs the mail.
     */
    public static void sendMail(String subject, String body) {
        String to = Config.getProperty("watt.server.errorMail");
        String smtp = Config.getProperty("watt.server.smtpServer");
        if (to == null || to.trim().isEmpty() || smtp == null || smtp.trim().isEmpty()) {
            JournalLogger.logInfo(5, 25, subject, body);
            return;
        }
        Mailer m = new Mailer(smtp, Config.getProperty("watt.server.smtpServerPort"), to,
            Config.getProperty("Integration-Server@localhost", "watt.server.email.from"), subject, body,
            Config.getProperty("watt.server.smtpUser"), Config.getProperty("watt.server.smtpPassword"),
            Config.getProperty("watt.server.smtpTransportSecurity"), Config.getProperty("watt.server.smtpTrustStoreAlias"), Boolean.TRUE);
        Scheduler.scheduleTask("Mail " + subject, m, 0L);
    }

    /** Writes the server's settings (the watt.* properties) to config/server.cnf. */
    public static synchronized void saveConfiguration() throws IOException {
        Properties props = Config.getProperties();
        Properties out = new Properties();
        for (String k : props.stringPropertyNames()) {
            if (k.startsWith("watt."))
                out.setProperty(k, props.getProperty(k));
        }
        try (FileOutputStream os = new FileOutputStream(resources.getConfigFile(SERVER_CONFIG_FILE))) {
            out.store(os, "Integration Server configuration");
        }
    }

    private static volatile com.wm.util.CronJob hostListTask;

    /** Global IP access: allowed by default (its deny list applies) or denied by default (its allow list applies). */
    public static void setIPAccessMode(boolean allowByDefault) {
        Config.setProperty("watt.server.hostAccess.mode", allowByDefault ? "allowByDefault" : "denyByDefault");
    }

    /** The global deny list (deny true) or allow list of hosts. */
    public static void setIPAccessRule(String[] hosts, boolean deny) {
        Config.setProperty("watt.server.hostAccess." + (deny ? "deny" : "allow"), String.join(",", hosts == null ? new String[0] : hosts));
    }

    /** The service whose output hostList becomes the global allow list (allow true) or deny list. */
    public static void setHostListService(String service, boolean allow) {
        Config.setProperty("watt.server.hostAccess." + (allow ? "allow" : "deny") + "Service", service);
    }

    /** Every how many seconds the host list service runs. */
    public static void setHostListServiceInterval(String seconds, boolean allow) {
        Config.setProperty("watt.server.hostAccess." + (allow ? "allow" : "deny") + "Interval", seconds);
    }

    public static void removeHostListServiceAndInterval(boolean allow) {
        setHostListService(null, allow);
        setHostListServiceInterval(null, allow);
    }

    public static void cancelGlobalHostListServiceTask() {
        Scheduler.cancelTask(hostListTask);
        hostListTask = null;
    }

    /** Runs the host list service of the current mode now (or after one interval) and every interval after. */
    public static void scheduleGlobalHostListServiceTask(boolean now) throws Exception {
        boolean allow = "denyByDefault".equals(Config.getProperty("watt.server.hostAccess.mode"));
        String p = "watt.server.hostAccess." + (allow ? "allow" : "deny");
        String service = Config.getProperty(p + "Service");
        long interval = Long.parseLong(Config.getProperty("60", p + "Interval").trim()) * 1000L;
        if (service == null)
            return;
        hostListTask = Scheduler.scheduleTask("Host list " + service, () -> {
            try {
                com.wm.data.IDataCursor c = Service.doInvoke(com.wm.lang.ns.NSName.create(service), com.wm.data.IDataFactory.create()).getCursor();
                setIPAccessRule(com.wm.data.IDataUtil.getStringArray(c, "hostList"), !allow);
            } catch (Exception e) {
                logError(e);
            }
            try {
                scheduleGlobalHostListServiceTask(false);
            } catch (Exception e) {
                logError(e);
            }
        }, now ? 0L : interval);
    }
}
