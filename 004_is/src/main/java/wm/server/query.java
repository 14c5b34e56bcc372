package wm.server;

import com.zallador.util.IDataMap;
import com.wm.app.b2b.server.AuditLogManager;
import com.wm.app.b2b.server.ServerAPI;
import com.wm.data.IData;
import com.wm.app.b2b.server.Server;
import com.wm.util.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The server's built-in services of the folder wm.server.query: what the server says about itself and its settings. */
public final class query {

    /** The password restriction settings, each under its server setting name, with its default. */
    static final String[][] PASSWORD_SETTINGS = {
        { "watt.server.enablePasswordChange", "true" },
        { "watt.server.password.mode", "lax" },
        { "watt.server.password.minLength", "8" },
        { "watt.server.password.maxLength", "64" },
        { "watt.server.password.minUpperChars", "0" },
        { "watt.server.password.minLowerChars", "0" },
        { "watt.server.password.minDigits", "0" },
        { "watt.server.password.minSpecialChars", "0" },
        { "watt.server.password.maxIdenticalCharsInARow", "3" },
        { "watt.server.password.historyLength", "0" },
    };

    private query() {
    }

    /** The product's name (productname) and the server's instance name (instancename). */
    public static void getServerInstanceName(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("productname", "Integration Server");
        p.put("instancename", ServerAPI.getInstanceName());
    }

    /** The password restriction settings as text. */
    public static void getPasswordSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String[] s : PASSWORD_SETTINGS) {
            p.put(s[0], Config.getProperty(s[1], s[0]));
        }
    }

    /**
     * A part of a log under logEntries: for the server and http logs (logs/server.log,
     * logs/http.log) the last numlines lines (default 100) before the last startline lines, newest
     * first when descendchecked is true or yes; the same for the records of the service and error
     * audit logs (AuditLogManager); the other audit logs have no entries on this server. A log
     * file that is not there gives only a message.
     */
    public static void getPartialLog(IData pipeline) throws Exception {
        IDataMap p = new IDataMap(pipeline);
        String log = p.getAsString("log");
        if ("service".equals(log) || "error".equals(log)) {
            List<IData> records = AuditLogManager.readRecords("service".equals(log) ? AuditLogManager.SERVICE_LOGGER : AuditLogManager.ERROR_LOGGER, false);
            p.put("logEntries", part(p, records).toArray(new IData[0]));
            return;
        }
        if (!"server".equals(log) && !"http".equals(log)) {
            p.put("logEntries", new IData[0]);
            return;
        }
        File f = new File(Server.getLogDir(), log + ".log");
        if (!f.isFile()) {
            p.put("message", "The log file " + f.getName() + " does not exist.");
            return;
        }
        List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        p.put("logEntries", part(p, lines).toArray(new String[0]));
    }

    private static <T> List<T> part(IDataMap p, List<T> lines) {
        int num = Integer.parseInt(p.getAsString("numlines", "100").trim());
        int skip = Integer.parseInt(p.getAsString("startline", "0").trim());
        int end = Math.max(0, lines.size() - skip);
        lines = lines.subList(Math.max(0, end - num), end);
        String desc = p.getAsString("descendchecked");
        if ("true".equals(desc) || "yes".equals(desc))
            Collections.reverse(lines);
        return lines;
    }

    /** Every server setting (watt.*), under its name. */
    public static void getSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        for (String k : Config.getProperties().stringPropertyNames()) {
            if (k.startsWith("watt."))
                p.put(k, Config.getProperty(k));
        }
    }

    /** The sections of the resource settings: section, field, server setting, default. */
    static final String[][] RESOURCE_SETTINGS = {
        { "ServerThreadPool", "maximumThreads", "watt.server.threadPool", "75" },
        { "ServerThreadPool", "minimumThreads", "watt.server.threadPoolMin", "10" },
        { "ServerThreadPool", "AvailableThreadsWarningThreshold", "watt.server.control.serverThreadThreshold", "15" },
        { "ServerThreadPool", "SchedulerThreadThrottle", "watt.server.scheduler.threadThrottle", "75" },
        { "Session", "SessionTimeout", "watt.server.clientTimeout", "10" },
        { "Session", "sessionLimitEnable", "watt.server.session.stateful.enableLimit", "true" },
        { "Session", "sessionMax", "watt.server.session.stateful.max", "2147483647" },
        { "Session", "SessionWarning", "watt.server.session.stateful.warning", "25" },
        { "OutboundHTTPSettings", "userAgent", "watt.net.userAgent", "Mozilla/4.0 [en] (WinNT; I)" },
        { "OutboundHTTPSettings", "maximumRedirects", "watt.net.maxRedirects", "5" },
        { "OutboundHTTPSettings", "Timeout", "watt.net.timeout", "300" },
        { "OutboundHTTPSettings", "retries", "watt.net.retries", "0" },
        { "EmailNotification", "smtpServer", "watt.server.smtpServer", "" },
        { "EmailNotification", "port", "watt.server.smtpServerPort", "25" },
        { "EmailNotification", "tlsSettings", "watt.server.smtpTransportSecurity", "None" },
        { "EmailNotification", "trustStoreAlias", "watt.server.smtpTrustStoreAlias", "" },
        { "EmailNotification", "internalEmail", "watt.server.errorMail", "" },
        { "EmailNotification", "serviceEmail", "watt.server.serviceMail", "" },
        { "EmailNotification", "defaultEmailCharset", "watt.server.email.charset", "UTF-8" },
        { "EmailNotification", "authType", "watt.server.smtp.authentication.type", "basic" },
        { "EmailNotification", "username", "watt.server.smtp.userName", "" },
        { "EmailNotification", "authURL", "watt.server.smtp.oauth.authURL", "" },
        { "EmailNotification", "clientId", "watt.server.smtp.oauth.clientID", "" },
        { "EmailNotification", "scope", "watt.server.smtp.oauth.scope", "" },
        { "EmailNotification", "redirectURL", "watt.server.smtp.oauth.redirectURL", "" },
        { "EmailNotification", "accessTokenURL", "watt.server.smtp.oauth.accessTokenURL", "" },
        { "EmailNotification", "tokenRefreshInterval", "watt.server.smtp.oauth.token.refreshInterval", "60" },
        { "mwsSso", "samlUrl", "watt.server.auth.samlResolver", "http://localhost:8585/services/SAML" },
    };

    /**
     * The resource settings by section: Resources/SECTION/fields/FIELD/value, with the thread pool's
     * and the memory's current use ("PERCENT% COUNT").
     */
    public static void getResourceSettings(IData pipeline) {
        IDataMap sections = new IDataMap();
        for (String[] s : RESOURCE_SETTINGS) {
            field(sections, s[0], s[1], Config.getProperty(s[3], s[2]));
        }
        com.wm.util.pool.ThreadPool pool = com.wm.app.b2b.server.ThreadManager.getThreadPool();
        int max = Math.max(1, pool.getMaxSize());
        field(sections, "ServerThreadPool", "availableThreads", (pool.allocatable() * 100 / max) + "% " + pool.allocatable());
        Runtime rt = Runtime.getRuntime();
        long free = rt.freeMemory() + rt.maxMemory() - rt.totalMemory();
        field(sections, "ServerMemory", "availableMemory", (free * 100 / rt.maxMemory()) + "% " + free / 1024);
        field(sections, "ServerMemory", "totalMemory", String.valueOf(rt.maxMemory() / 1024));
        new IDataMap(pipeline).put("Resources", sections);
    }

    private static void field(IDataMap sections, String section, String name, String value) {
        IDataMap s = sections.getAsIDataMap(section);
        if (s == null) {
            s = new IDataMap();
            s.put("fields", new IDataMap());
            sections.put(section, s);
        }
        s.getAsIDataMap("fields").put(name, new IDataMap("value", value));
    }

    /** All the server's settings (watt.*), by name: each default of the server's configuration, unless set otherwise. */
    public static void getExtendedSettingsVisible(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        java.util.Map<String, String> defaults = com.wm.app.b2b.server.ServerConfiguration.getDefaults(com.wm.app.b2b.server.Server.getResources());
        java.util.Properties props = new java.util.Properties();
        props.putAll(defaults);
        props.putAll(Config.getProperties());
        for (String k : new java.util.TreeSet<>(props.stringPropertyNames())) {
            if (k.startsWith("watt.")) {
                p.put(k, props.getProperty(k));
            }
        }
    }

    /** The settings as getExtendedSettingsVisible answers them, and the starred ones (watt.server.extendedSettingsList, names separated by ';'). */
    public static void getExtendedSettingsForView(IData pipeline) {
        getExtendedSettingsVisible(pipeline);
        new IDataMap(pipeline).put("watt.server.extendedSettingsList", Config.getProperty("watt.server.extendedSettingsList"));
    }

    /** The server's settings as "name=value" lines (settings). */
    public static void getExtendedSettings(IData pipeline) {
        StringBuilder b = new StringBuilder();
        java.util.Properties props = Config.getProperties();
        for (String k : new java.util.TreeSet<>(props.stringPropertyNames())) {
            if (k.startsWith("watt.")) {
                b.append(k).append('=').append(props.getProperty(k)).append('\n');
            }
        }
        new IDataMap(pipeline).put("settings", b.toString());
    }

    /** The server's version, build and patches, and its system attributes (sysattr) by display name. */
    public static void getSystemAttributes(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("version", com.wm.app.b2b.server.Build.getVersion());
        p.put("build", com.wm.app.b2b.server.Build.getBuild());
        p.put("clusterAware", Config.getBooleanProperty(false, "watt.server.cluster.aware"));
        p.put("patches", new String[0]);
        IDataMap a = new IDataMap();
        a.put("Product", "Integration Server");
        a.put("Server Home", com.wm.app.b2b.server.Server.getHomeDir().getAbsolutePath());
        a.put("Host Name", hostName());
        a.put("Java Version", System.getProperty("java.version"));
        a.put("Java Vendor", System.getProperty("java.vendor"));
        a.put("Java Classpath", System.getProperty("java.class.path", "").replace(java.io.File.pathSeparator, "<br>"));
        a.put("Server Classpath", System.getProperty("java.class.path", "").replace(java.io.File.pathSeparator, "<br>"));
        a.put("OS", System.getProperty("os.name"));
        a.put("OS Version", System.getProperty("os.version"));
        a.put("OS Platform", System.getProperty("os.arch"));
        a.put("Current User", System.getProperty("user.name"));
        a.put("Packages/Updates", "");
        p.put("sysattr", a);
    }

    private static String hostName() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.io.IOException e) {
            return "localhost";
        }
    }

    /** The admin UI's view of the system attributes: the same as wm.server.query:getSystemAttributes. */
    public static final class adminui {

        private adminui() {
        }

        public static void getSystemAttributes(IData pipeline) {
            query.getSystemAttributes(pipeline);
        }
    }

    /** The Java runtime's properties (systemInfo), by property name. */
    public static void getSystemInfoAsIData(IData pipeline) {
        IDataMap info = new IDataMap();
        java.util.Properties props = System.getProperties();
        for (String k : new java.util.TreeSet<>(props.stringPropertyNames())) {
            if (k.startsWith("java.") || k.startsWith("os.") || k.startsWith("user.") || k.startsWith("file.")) {
                info.put(k, props.getProperty(k));
            }
        }
        new IDataMap(pipeline).put("systemInfo", info);
    }

    /** The security providers of the Java runtime (provider: name, version, info). */
    public static void getSecurityProviders(IData pipeline) {
        java.security.Provider[] ps = java.security.Security.getProviders();
        IData[] out = new IData[ps.length];
        for (int i = 0; i < ps.length; i++) {
            out[i] = new IDataMap("name", ps[i].getName(), "version", ps[i].getVersionStr(), "info", ps[i].getInfo()).getIData();
        }
        new IDataMap(pipeline).put("provider", out);
    }

    /** The server's statistics: start and up time, memory, threads, sessions, service runs and packages. */
    public static void getStats(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        java.lang.management.RuntimeMXBean rt = java.lang.management.ManagementFactory.getRuntimeMXBean();
        long up = rt.getUptime();
        Runtime r = Runtime.getRuntime();
        long max = r.maxMemory(), total = r.totalMemory(), free = r.freeMemory() + max - total, used = max - free;
        p.put("startTime", new java.util.Date(rt.getStartTime()).toString());
        p.put("uptime", java.time.Duration.ofMillis(up).toString().substring(2).toLowerCase());
        p.put("uptimeInSeconds", String.valueOf(up / 1000));
        p.put("maxMem", String.valueOf(max / 1024));
        p.put("totalMem", String.valueOf(total / 1024));
        p.put("freeMem", String.valueOf(free / 1024));
        p.put("usedMem", String.valueOf(used / 1024));
        p.put("freeMemPer", String.valueOf(free * 100 / max));
        p.put("usedMemPer", String.valueOf(used * 100 / max));
        java.lang.management.ThreadMXBean th = java.lang.management.ManagementFactory.getThreadMXBean();
        com.wm.util.pool.ThreadPool pool = com.wm.app.b2b.server.ThreadManager.getThreadPool();
        p.put("srvThreadCount", String.valueOf(pool.getMaxSize() - pool.allocatable()));
        p.put("svrT", String.valueOf(pool.getMaxSize() - pool.allocatable()));
        p.put("svrTMax", String.valueOf(pool.getMaxSize()));
        p.put("sysT", String.valueOf(th.getThreadCount()));
        p.put("sysTMax", String.valueOf(th.getPeakThreadCount()));
        p.put("srvThreadCountPeak", String.valueOf(th.getPeakThreadCount()));
        p.put("reqTotal", String.valueOf(com.wm.app.b2b.server.stats.Statistics.getServiceCount()));
        p.put("errSvc", String.valueOf(com.wm.app.b2b.server.stats.Statistics.getServiceErrorCount()));
        p.put("errSys", String.valueOf(com.wm.app.b2b.server.stats.Statistics.getSysErrors()));
        p.put("ssnUsed", String.valueOf(com.wm.app.b2b.server.SessionManager.create().size()));
        p.put("ssnMax", Config.getProperty("2147483647", "watt.server.session.stateful.max"));
        p.put("packageCount", String.valueOf(com.wm.app.b2b.server.PackageManager.getAllPackages().length));
        p.put("threadkillsupported", "true");
    }

    /** The live sessions (sessions: ssnid, name, calls, user, time, last, expires, stateful) as text. */
    public static void getSessionList(IData pipeline) {
        java.util.List<com.wm.util.Values> list = new java.util.ArrayList<>();
        for (com.wm.app.b2b.server.Session s : com.wm.app.b2b.server.SessionManager.create().getSessions()) {
            com.wm.util.Values v = new com.wm.util.Values();
            v.put("ssnid", s.getSessionID());
            v.put("name", s.getName());
            v.put("calls", "0");
            v.put("user", s.getUser() == null ? "" : s.getUser().getName());
            v.put("time", String.valueOf(s.getCreationTime()));
            v.put("last", String.valueOf(s.getLastAccess()));
            v.put("expires", new java.util.Date(s.getLastAccess() + s.getTimeout()).toString());
            v.put("stateful", "true");
            list.add(v);
        }
        new IDataMap(pipeline).put("sessions", list.toArray(new com.wm.util.Values[0]));
    }

    /** The id of the session the request runs in (currentSessionID). */
    public static void getCurrentSession(IData pipeline) {
        com.wm.app.b2b.server.Session s = com.wm.app.b2b.server.InvokeState.getCurrentSession();
        new IDataMap(pipeline).put("currentSessionID", s == null ? null : s.getSessionID());
    }

    /** The JVM's threads (threads: name, priority, alive, daemon, interrupted, threadid, cankill, cancancel) as text. */
    public static void getThreadList(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        java.util.List<com.wm.util.Values> list = new java.util.ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            com.wm.util.Values v = new com.wm.util.Values();
            v.put("name", t.getName());
            v.put("priority", String.valueOf(t.getPriority()));
            v.put("alive", String.valueOf(t.isAlive()));
            v.put("daemon", String.valueOf(t.isDaemon()));
            v.put("interrupted", String.valueOf(t.isInterrupted()));
            v.put("threadid", String.valueOf(t.getId()));
            v.put("cankill", "false");
            v.put("cancancel", String.valueOf(t != Thread.currentThread() && !t.isDaemon()));
            v.put("istimedout", "false");
            list.add(v);
        }
        java.lang.management.ThreadMXBean th = java.lang.management.ManagementFactory.getThreadMXBean();
        p.put("threads", list.toArray(new com.wm.util.Values[0]));
        p.put("srvThreadCount", String.valueOf(th.getThreadCount()));
        p.put("srvThreadCountPeak", String.valueOf(th.getPeakThreadCount()));
    }

    /** The stack traces of all threads (threadDump). */
    public static void getThreadDump(IData pipeline) {
        StringBuilder b = new StringBuilder();
        for (java.lang.management.ThreadInfo i : java.lang.management.ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
            b.append('"').append(i.getThreadName()).append("\" Id=").append(i.getThreadId()).append(' ').append(i.getThreadState()).append('\n');
            for (StackTraceElement e : i.getStackTrace()) {
                b.append("\tat ").append(e).append('\n');
            }
            b.append('\n');
        }
        IDataMap p = new IDataMap(pipeline);
        p.put("threadDump", b.toString());
        p.put("threadkillsupported", "true");
    }

    /** The stack trace of the thread of id threadID (threadDump); fails when there is none. */
    public static void getThreadDumpForThread(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        Thread t = thread(new IDataMap(pipeline).getAsString("threadID"));
        StringBuilder b = new StringBuilder("\"" + t.getName() + "\" " + t.getState() + "\n");
        for (StackTraceElement e : t.getStackTrace()) {
            b.append("\tat ").append(e).append('\n');
        }
        new IDataMap(pipeline).put("threadDump", b.toString());
    }

    /**
     * The threads now running the service named by serviceName (threads: threadid, threadName,
     * priority, interrupted, cankill, cancancel): those whose stack runs the method that implements
     * it. Fails for a name that is no service.
     */
    public static void getRunningInstances(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("serviceName");
        com.wm.lang.ns.NSName ns = com.wm.lang.ns.NSName.create(name);
        if (com.wm.app.b2b.server.ns.Namespace.getService(ns) == null)
            throw new com.wm.app.b2b.server.ServiceException("Service " + name + " does not exist.");
        String ifc = ns.getInterfaceName().getFullName(), svc = ns.getNodeName().toString();
        java.util.List<IData> list = new java.util.ArrayList<>();
        Thread.getAllStackTraces().forEach((t, stack) -> {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals(svc) && e.getClassName().replace('$', '.').equals(ifc)) {
                    list.add(new IDataMap("threadid", String.valueOf(t.getId()), "threadName", t.getName(), "priority", String.valueOf(t.getPriority()),
                        "interrupted", String.valueOf(t.isInterrupted()), "cankill", "false",
                        "cancancel", String.valueOf(t != Thread.currentThread() && !t.isDaemon())).getIData());
                    break;
                }
            }
        });
        p.put("threads", list.toArray(new IData[0]));
    }

    /** Interrupts the thread of id threadID. */
    public static void interruptThread(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        thread(new IDataMap(pipeline).getAsString("threadID")).interrupt();
    }

    /** Stops the thread of id threadID, by interrupting it: the Java runtime kills no thread. */
    public static void killThread(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        thread(new IDataMap(pipeline).getAsString("threadID")).interrupt();
    }

    private static Thread thread(String id) throws com.wm.app.b2b.server.ServiceException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (String.valueOf(t.getId()).equals(id)) {
                return t;
            }
        }
        throw new com.wm.app.b2b.server.ServiceException("No thread of id " + id);
    }

    /**
     * The licence key file (LicenseKeyFile), whether its key fails the licence check (keyExpired:
     * yes or no) and the Terracotta licence file (terracottaLicenseFile).
     */
    public static void getLicenseSettings(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        p.put("LicenseKeyFile", licenseKeyFile().getPath());
        p.put("keyExpired", com.wm.app.b2b.server.lic.LicUtil.validateMicroServiceLicense(com.wm.app.b2b.server.Server.getResources()).getResult()
            == com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult.ValidationResult.Valid ? "no" : "yes");
        p.put("terracottaLicenseFile", Config.getProperty("", "watt.server.terracotta.license.path"));
    }

    static java.io.File licenseKeyFile() {
        String f = Config.getProperty("watt.server.licenseKeyFile");
        return f != null ? new java.io.File(f) : com.wm.app.b2b.server.Server.getResources().getConfigFile("licenseKey.xml");
    }

    /**
     * The licence of the server as the licence check finds it (LicenseDetails: one record, named
     * after the product, holding License Key File, Status and its cause); no licence passes unchecked.
     */
    public static void getLicenseDetails(IData pipeline) {
        java.io.File f = licenseKeyFile();
        com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult r =
            com.wm.app.b2b.server.lic.LicUtil.validateMicroServiceLicense(com.wm.app.b2b.server.Server.getResources());
        IDataMap d = new IDataMap();
        d.put("License Key File", f.getPath());
        d.put("Status", r.getResult() == com.wm.app.b2b.server.lic.MicroServiceLicenseValidationResult.ValidationResult.Valid ? "Valid" : "Invalid");
        d.put("Reason", String.valueOf(r.getResult()));
        new IDataMap(pipeline).put("LicenseDetails", new IData[] { new IDataMap("Integration Server", d).getIData() });
    }

    /** The Terracotta licence file: terracottaLicenseFile, whether one is set, and whether it is a readable file. */
    public static void getTerracottaLicenseInformation(IData pipeline) {
        IDataMap p = new IDataMap(pipeline);
        String f = Config.getProperty("", "watt.server.terracotta.license.path");
        p.put("terracottaLicenseFile", f);
        p.put("terracottaLicenseFileSet", String.valueOf(!f.isEmpty()));
        p.put("terracottaLicenseFileLoaded", String.valueOf(!f.isEmpty() && new java.io.File(f).isFile()));
    }

    /**
     * The Java services of the package named by packageName under javaServices: all Java services
     * are restricted by default.
     */
    public static void findRestrictedServicesInPackage(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        IDataMap p = new IDataMap(pipeline);
        String name = p.getAsString("packageName");
        com.wm.app.b2b.server.Package pkg = com.wm.app.b2b.server.PackageManager.getPackage(name);
        if (pkg == null)
            throw new com.wm.app.b2b.server.ServiceException("Package " + name + " does not exist.");
        java.util.List<String> java = new java.util.ArrayList<>();
        for (com.wm.lang.ns.NSNode n : com.wm.app.b2b.server.ns.Namespace.current().getNodes(pkg)) {
            if (n instanceof com.wm.app.b2b.server.JavaService)
                java.add(n.getNSName().getFullName());
        }
        java.sort(null);
        p.put("javaServices", java.toArray(new String[0]));
    }

    /**
     * The restricted services (services): those of the server's own packages (system packages and
     * packages named Wm...), each with the flow services of the other packages that invoke it
     * (references).
     */
    public static void listRestrictedServices(IData pipeline) throws IOException {
        new IDataMap(pipeline).put("services", restricted(false));
    }

    /** The restricted services (services) that a custom package may invoke: the public ones (pub.*), with their references. */
    public static void listAllowedRestrictedServices(IData pipeline) throws IOException {
        new IDataMap(pipeline).put("services", restricted(true));
    }

    private static boolean isServerPackage(com.wm.app.b2b.server.Package p) {
        return p.isSystemPackage() || p.getName().startsWith("Wm");
    }

    private static IData[] restricted(boolean publicOnly) throws IOException {
        java.util.Map<String, java.util.List<String>> refs = new java.util.TreeMap<>();
        for (com.wm.app.b2b.server.Package p : com.wm.app.b2b.server.PackageManager.getAllPackages()) {
            if (!isServerPackage(p))
                continue;
            for (com.wm.lang.ns.NSNode n : com.wm.app.b2b.server.ns.Namespace.current().getNodes(p)) {
                String name = n.getNSName().getFullName();
                if (n instanceof com.wm.lang.ns.NSService && (!publicOnly || name.startsWith("pub.")))
                    refs.put(name, new java.util.ArrayList<>());
            }
        }
        java.util.regex.Pattern invoke = java.util.regex.Pattern.compile("<INVOKE[^>]*\\sSERVICE=\"([^\"]+)\"");
        for (com.wm.app.b2b.server.Package p : com.wm.app.b2b.server.PackageManager.getAllPackages()) {
            File ns = Server.getResources().getPackageNSDir(p.getName());
            if (isServerPackage(p) || !ns.isDirectory())
                continue;
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(ns.toPath())) {
                for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files.filter(x -> x.getFileName().toString().equals("flow.xml"))::iterator) {
                    String flow = ns.toPath().relativize(f.getParent()).toString().replace(File.separatorChar, '.');
                    int last = flow.lastIndexOf('.');
                    flow = last < 0 ? flow : flow.substring(0, last) + ":" + flow.substring(last + 1);
                    java.util.regex.Matcher m = invoke.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
                    while (m.find()) {
                        java.util.List<String> users = refs.get(m.group(1));
                        if (users != null && !users.contains(flow))
                            users.add(flow);
                    }
                }
            }
        }
        java.util.List<IData> out = new java.util.ArrayList<>();
        refs.forEach((name, users) -> out.add(new IDataMap("name", name, "references", users.toArray(new String[0])).getIData()));
        return out.toArray(new IData[0]);
    }

    /**
     * The cluster settings (with action "change", the clusterAware given is stored first),
     * whether this server runs in a cluster now (currentlyClustered: no cluster store is started
     * by this server, so false) and the members (hosts); pendingRestart when a change waits for a restart.
     */
    public static void getClusterSettings(IData pipeline) throws com.wm.app.b2b.server.ServiceException {
        IDataMap p = new IDataMap(pipeline);
        if ("change".equals(p.getAsString("action"))) {
            cluster.store(new IDataMap("clusterAware", p.getAsString("clusterAware")));
        }
        for (String[] s : cluster.SETTINGS) {
            p.put(s[0], Config.getProperty(s[2], s[1]));
        }
        p.put("currentlyClustered", "false");
        p.put("pendingRestart", String.valueOf(Config.getRestartReasons().contains(cluster.RESTART_REASON)));
        p.put("hosts", new IData[0]);
        p.put("message", "");
    }

    /** The error that kept the server out of its cluster (error): empty, as this server joins no cluster store. */
    public static void getClusterError(IData pipeline) {
        new IDataMap(pipeline).put("error", "");
    }

    /**
     * The services among the server's last runs (SvcStats: name, ifc, svc, runs sAccessTotal, runs
     * under way sRunning, end of the last run sAccessLast and sAccessLastEpoch, isCached and
     * isPrefetched, which are N as services are not cached here).
     */
    public static void getServiceStats(IData pipeline) {
        List<com.wm.util.Values> rows = new java.util.ArrayList<>();
        com.wm.app.b2b.server.stats.Statistics.getServiceRuns().forEach((name, r) -> {
            com.wm.lang.ns.NSName ns = com.wm.lang.ns.NSName.create(name);
            rows.add(new com.wm.util.Values(new Object[][] { { "name", name },
                { "ifc", com.wm.util.Name.create(ns.getInterfaceName().getFullName()) }, { "svc", com.wm.util.Name.create(ns.getNodeName().toString()) },
                { "sAccessTotal", String.valueOf(r[0]) }, { "sRunning", String.valueOf(r[3]) },
                { "sAccessLast", com.wm.app.b2b.server.stats.Statistics.toDate(r[2]) }, { "sAccessLastEpoch", String.valueOf(r[2]) },
                { "isCached", "N" }, { "isPrefetched", "N" } }));
        });
        new IDataMap(pipeline).put("SvcStats", rows.toArray(new com.wm.util.Values[0]));
    }

    /**
     * The circuit breaker of each service among the server's last runs (SvcStats: the rows of
     * CircuitBreakerStatistics with the epochs of its times). No breaker opens in this server, so
     * each stays closed and counts every run as a request.
     */
    public static void getCircuitBreakerStats(IData pipeline) {
        List<com.wm.util.Values> rows = new java.util.ArrayList<>();
        com.wm.app.b2b.server.stats.Statistics.getServiceRuns().forEach((name, r) -> {
            com.zallador.is.circuitbreaker.CircuitBreakerStatistics cb = new com.zallador.is.circuitbreaker.CircuitBreakerStatistics(name);
            cb.setRequestCount(r[0]);
            IDataMap row = new IDataMap(com.wm.util.Values.use(cb.getAsIData()));
            row.put("circuitOpenTimeEpoch", epoch(cb.getOpenTime()));
            row.put("circuitHalfOpenTimeEpoch", epoch(cb.getHalfOpenTime()));
            row.put("circuitClosedTimeEpoch", epoch(cb.getCloseTime()));
            rows.add(com.wm.util.Values.use(row.getIData()));
        });
        new IDataMap(pipeline).put("SvcStats", rows.toArray(new com.wm.util.Values[0]));
    }

    private static String epoch(java.time.Instant time) {
        return time == null ? "0" : String.valueOf(time.toEpochMilli());
    }
}
