package com.wm.app.b2b.server;

import com.wm.app.b2b.server.ns.Namespace;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * Starts the server. The home directory is watt.server.homeDir, else the working directory; its
 * config/server.cnf is read first, then the switches of the command line (-port, -config, ...)
 * override it. Users and access lists come from config/users.cnf and config/acls.cnf, packages
 * from packages/. The server stops on interrupt (Ctrl-C) or termination.
 */
public final class Main {

    /**
     * The start-up classes of other parts, made by name before packages load (each registers its
     * directive handler or node factory). A class that is not built into this server is skipped.
     */
    static final String[] INIT_CLASSES = {
        "com.zallador.is.websocket.server.Init",
        "com.zallador.is.graphql.Init",
        "com.zallador.is.odata.core.Init",
        "com.zallador.is.admin.route.AdminAPIHandler",
    };

    /** The switches of the last start. */
    private static String[] startArgs = new String[0];

    private Main() {
    }

    public static void main(String[] args) {
        int port;
        try {
            port = start(args);
        } catch (Exception e) {
            System.err.println("Integration Server failed to start: " + e);
            Server.shutdown();
            System.exit(1);
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(Server::shutdown, "Server shutdown"));
        do {
            System.out.println("Integration Server started on port " + port + ", home " + Server.getHomeDir());
            try {
                Server.waitForShutdown();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.out.println("Integration Server stopped");
            synchronized (Main.class) { // a restart in progress ends first
                port = Server.isRunning() ? Config.getIntProperty(port, "watt.server.port") : -1;
            }
        } while (port >= 0);
    }

    /**
     * Stops the server and starts it again in this process, as a stop followed by a start with the
     * switches of the last start would, on the port it listened on; it starts in active mode.
     * @return the HTTP port listened on
     */
    public static synchronized int restart() throws Exception {
        String[] args = startArgs.clone();
        for (ServerListenerIf l : ListenerAdmin.listListeners()) {
            for (int i = 0; l.isPrimary() && i + 1 < args.length; i++) {
                if (args[i].equalsIgnoreCase("-port"))
                    args[i + 1] = String.valueOf(l.getPort());
            }
        }
        Server.shutdown();
        com.wm.app.b2b.server.quiesce.framework.QuiesceModeManager.getInstance().exitQuiesceMode();
        return start(args);
    }

    /**
     * Starts the server and returns once it serves requests.
     * @return the HTTP port listened on
     */
    public static int start(String[] args) throws Exception {
        startArgs = args;
        File home = new File(System.getProperty("watt.server.homeDir", System.getProperty("user.dir")));
        File cnf = new File(new File(home, "config"), Server.SERVER_CONFIG_FILE);
        if (cnf.isFile()) {
            try (InputStream in = new FileInputStream(cnf)) {
                Config.loadProperties(in);
            }
        }
        String[] rest = Config.processCmdLine(args);
        Config.setProperty("watt.server.homeDir", home.getPath()); // the home started on, not one that server.cnf names
        Server.init(home);
        Resources res = Server.getResources();
        Config.setupSystemProperties();
        JournalLogger.logInfo(1, 25, "Server starting in " + home.getAbsolutePath());
        com.zallador.is.scaffolding.manifest.ManifestProcessor.refreshManifests(home.getPath(), args);
        // the embedded database (ISInternal) made, or its components migrated, by their scripts;
        // EmbeddedDBCreator names it relative to derby.system.home, as getEmbeddedURL does in full
        System.setProperty("derby.system.home", res.getCommonDbDir().getAbsolutePath());
        JDBCConnectionManager.getEmbeddedURL();
        JDBCConnectionManager.open();
        com.wm.app.b2b.server.jdbc.EmbeddedDBCreator.initializeEmbeddedDatabase(home.getPath());

        OutboundPasswordAdministrator.init(res.getConfigDir());
        SystemProxyPropertyLoader.setProxySystemProps();
        registerSecurityProviders();
        invokeStatic("com.zallador.is.dynamicvariables.DynamicVariablesManager", "processDynamicVariables",
            new Class<?>[] { Resources.class, String[].class }, res, rest);
        UserManager.init(res.getConfigFile("users.cnf"));
        ACLManager.init(res.getConfigFile("acls.cnf"));
        // the HTTP URL aliases of config/urlAliases.cnf, served from the start
        invokeStatic("wm.server.httpUrlAlias", "listAlias", new Class<?>[] { com.wm.data.IData.class }, com.wm.data.IDataFactory.create());

        HTTPDispatch.addHandler(Config.getProperty("invoke", "watt.server.invokeDirective"), new HTTPInvokeHandler());
        registerRest();
        NodeMaster.registerFactory(com.wm.app.b2b.server.referenceData.NSReferenceDataDescriptor.TYPE.getType(),
            com.wm.app.b2b.server.referenceData.NSReferenceDataDescriptor.FACTORY);
        NodeMaster.registerFactory(com.wm.lang.ns.NSTrigger.TYPE_KEY, (pkg, name, def) -> com.wm.app.b2b.client.ns.NSNodeFactory.getInstance()
            .create(com.wm.lang.ns.NSTriggerType.create(def), Namespace.current(), def, null));
        NodeMaster.registerFactory(com.wm.lang.ns.NSRecord.TYPE_KEY, (pkg, name, def) -> com.wm.lang.ns.NSRecord.createRecord(Namespace.current(), def));
        try {
            com.zallador.is.oauth.ConfigStore.getInstance().init();
        } catch (Exception e) {
            JournalLogger.logError(6, 25, "The OAuth store did not start: " + e);
        }
        com.wm.app.b2b.server.sftp.client.common.SFTPClientSelfMigrator.migrate();
        com.wm.app.b2b.server.ssllog.SSLSessionLogger.init(res.getLogDir(), args);
        com.zallador.is.interceptor.outbound.HttpOutboundInterceptorManager.init();
        com.wm.app.b2b.server.cm.CommonMessagingSubsystem.getInstance();
        Server.onShutdown(com.wm.app.b2b.server.cm.CommonMessagingSubsystem::shutdown);
        if (Server.isTransactionMeteringEnabled()) {
            try {
                com.wm.app.b2b.server.util.metering.ServiceMetering.initUsage();
            } catch (Exception e) {
                JournalLogger.logError(6, 25, "Transaction metering did not start: " + e.getMessage());
            }
            com.wm.app.b2b.server.util.metering.MeteringAgentDiagnosticCheck.logOneTimeData();
            Scheduler.scheduleTask(new com.wm.util.CronJob("Metering agent check", new com.wm.app.b2b.server.util.metering.MeteringAgentDiagnosticCheck(),
                System.currentTimeMillis(), com.wm.app.b2b.server.util.metering.MeteringAgentDiagnosticCheck.getInterval()));
            Server.onShutdown(com.wm.app.b2b.server.util.metering.MeteringAgentDiagnosticCheck::shutdown);
        }
        if (Boolean.getBoolean("watt.server.metering.simulator.enabled"))
            com.wm.app.b2b.server.util.metering.ServiceMeteringSimulator.initUsage();
        try {
            com.wm.app.b2b.server.cache.config.ServiceResultsCacheConfig.updateCopyOnReadWrite(
                com.wm.app.b2b.server.cache.config.ServiceResultsCacheConfig.getServiceResultsCacheManagerName(),
                com.wm.app.b2b.server.cache.config.ServiceResultsCacheConfig.getServiceResultsCacheName());
        } catch (java.io.IOException e) {
            Server.logError(e);
        }
        Server.onShutdown(com.wm.app.b2b.server.cache.CacheManagerUtil::shutdownAll);
        File[] datasetManagers = new File(res.getCachingDir(), "tcstore").listFiles((d, n) -> n.endsWith(".xml"));
        if (datasetManagers != null) {
            com.wm.app.b2b.server.cache.config.tcstore.SAGDSMManager dsm = com.wm.app.b2b.server.cache.config.tcstore.SAGDSMManager.getInstance();
            for (File f : datasetManagers)
                dsm.registerConfig(f.toURI().toString(), com.wm.app.b2b.server.cluster.ClusterManager.isEnabled()
                    ? com.wm.app.b2b.server.cluster.ClusterManager.getName() : null);
            dsm.initDatasetManagers();
            Server.onShutdown(dsm::stopDatasetManagers);
        }
        Server.onShutdown(JDBCConnectionManager::closeAll);
        for (String c : INIT_CLASSES)
            construct(c);
        Object stats = construct("com.wm.app.b2b.server.stats.v2.DataStatisticsPackageListener");
        if (stats instanceof PackageListener)
            PackageManager.addPackageListener((PackageListener) stats);
        // the statistics engine writes to the embedded database: it stops before that database does
        Server.onShutdown(com.wm.app.b2b.server.stats.v2.DataStatisticsPackageListener::stopEngine);

        if (Server.isSafeBoot())
            JournalLogger.logWarning(2, 25, "Safe boot: packages are not loaded");
        else
            PackageManager.init(res);
        // alerting after the packages: its start-up jobs run at once and notifiers may invoke package services
        construct("com.zallador.is.alert.notifier.Init");
        invokeStatic("wm.server.schedule", "init", new Class<?>[0]);

        HTTPListener http = new HTTPListener(Config.getIntProperty(5555, "watt.server.port"),
            Config.getProperty("watt.server.inetaddress"), "WmRoot");
        http.setPrimary(true);
        http.startListening();
        ListenerAdmin.addListener(http);
        PortManager.init(res.getConfigFile("listeners.cnf"));
        invokeStatic("com.wm.app.b2b.server.grpc.GRPCAdmin", "init", new Class<?>[0]);
        Server.onShutdown(ListenerAdmin::stopAll);
        Server.onShutdown(Scheduler::shutdown);
        Server.onShutdown(() -> {
            try {
                UserManager.save();
            } catch (java.io.IOException e) {
                Server.logError(e);
            }
        });
        Server.setRunning();
        JournalLogger.logInfo(3, 25, "Server started on port " + http.getPort());
        return http.getPort();
    }

    /** REST API descriptors and their resources: their node factories and their directives. */
    private static void registerRest() throws Exception {
        Object rest = construct("com.zallador.is.rest.RestHandlerFactory");
        if (!(rest instanceof HTTPHandler))
            return;
        NodeMaster.registerFactory(NSRESTDescriptor.TYPE.getType(), new NSRESTDescriptorFactory());
        NodeMaster.registerFactory(NSRESTResource.TYPE.getType(), (pkg, name, def) -> NSRESTResource.create(Namespace.current(), def));
        for (String d : new String[] { URLAliasAdmin.CUSTOM_REST_DIRECTIVE, URLAliasAdmin.CUSTOM_RESTV2_DIRECTIVE, RADHandler.DEFAULT_RAD_DIRECTIVE })
            HTTPDispatch.addHandler(d, (HTTPHandler) rest);
    }

    /** Adds to the JVM the security providers whose classes watt.security.providers lists (comma-separated). */
    private static void registerSecurityProviders() {
        for (String cls : Config.getProperty("", "watt.security.providers").split(",")) {
            try {
                if (!cls.isBlank())
                    java.security.Security.addProvider((java.security.Provider) Class.forName(cls.trim()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                JournalLogger.logError(6, 25, "The security provider " + cls + " was not registered: " + e);
            }
        }
    }

    /** Makes an object of the named class; null, logged, when the class is not built. */
    private static Object construct(String className) throws Exception {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            JournalLogger.logWarning(4, 25, "Start-up class " + className + " is not part of this server");
            return null;
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static void invokeStatic(String className, String method, Class<?>[] types, Object... args) throws Exception {
        try {
            Class.forName(className).getMethod(method, types).invoke(null, args);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            JournalLogger.logWarning(4, 25, "Start-up class " + className + " is not part of this server");
        } catch (InvocationTargetException e) {
            throw unwrap(e);
        }
    }

    private static Exception unwrap(InvocationTargetException e) {
        Throwable t = e.getCause();
        if (t instanceof Error)
            throw (Error) t;
        return t instanceof Exception ? (Exception) t : e;
    }
}
