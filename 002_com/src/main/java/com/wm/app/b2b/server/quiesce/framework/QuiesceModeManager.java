package com.wm.app.b2b.server.quiesce.framework;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.PackageManager;
import com.wm.app.b2b.server.ServerListenerIf;
import com.wm.app.b2b.server.ListenerAdmin;
import com.wm.app.b2b.server.quiesce.framework.profile.AssetType;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's quiesce mode: entering it runs the quiesce handlers of the asset kinds that the
 * quiesce options (watt.server.quiesce.*, config/server.cnf) disable, and the required ones;
 * leaving it resumes them. The quiesce port is the listener that stays open in quiesce mode; the
 * others refuse requests (HTTPDispatch) until the mode is left.
 */
public final class QuiesceModeManager {

    public static final String PORT_ALIAS = "watt.server.quiesce.portAlias";
    public static final String[] OPTIONS = { "auditingDisabled", "systemTasksDisabled", "alertingDisabled", "statisticsDataCollectorDisabled" };
    private static final String[] BUILT_IN = { "com.wm.app.b2b.server.quiesce.handlers.AuditLoggingQuiesceHandler",
        "com.wm.app.b2b.server.quiesce.handlers.StatisticsDataCollectorQuiesceHandler" };
    private static QuiesceModeManager instance;

    private final List<QuiesceAssetHandler> handlers = new CopyOnWriteArrayList<>();
    private final List<QuiesceAssetHandler> quiesced = new ArrayList<>();
    private volatile boolean quiesceMode;

    private QuiesceModeManager() {
        for (String c : BUILT_IN) {
            try {
                handlers.add((QuiesceAssetHandler) Class.forName(c).getConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                JournalLogger.logWarning(1, 145, "Quiesce handler " + c + " is not part of this server");
            }
        }
    }

    public static synchronized QuiesceModeManager getInstance() {
        if (instance == null)
            instance = new QuiesceModeManager();
        return instance;
    }

    public void registerHandler(QuiesceAssetHandler handler) {
        handlers.add(handler);
    }

    public boolean isQuiesceMode() {
        return quiesceMode;
    }

    /** The quiesce option setting of an option name, e.g. watt.server.quiesce.auditingDisabled. */
    public static String optionKey(String option) {
        return "watt.server.quiesce." + option;
    }

    /** The port that serves in quiesce mode: the listener of the alias set as quiesce port, else the primary port. */
    public static ServerListenerIf getQuiescePort() {
        ServerListenerIf l = ListenerAdmin.getListenerByAlias(Config.getProperty(PORT_ALIAS));
        for (ServerListenerIf c : ListenerAdmin.listListeners()) {
            if (l == null && c.isPrimary())
                l = c;
        }
        return l;
    }

    /**
     * Checks that the listener of that alias can be the quiesce port: it must be enabled and held
     * by an enabled package.
     * @throws ISRuntimeException (caused by a ServerException) when it cannot
     */
    public void validateQuiescePort(String alias, String packageName, boolean enabledOnly) {
        ServerListenerIf l = ListenerAdmin.getListenerByAlias(alias);
        String refused = null;
        if (l == null)
            refused = "No port of alias " + alias;
        else if (enabledOnly && !l.isEnabled())
            refused = "The port " + alias + " is disabled and cannot be the quiesce port";
        else if (packageName != null && PackageManager.getPackage(packageName) != null && !PackageManager.isEnabled(packageName))
            refused = "The package " + packageName + " of port " + alias + " is disabled";
        if (refused != null)
            throw new ISRuntimeException(new ServerException(refused));
    }

    /** Enters quiesce mode; the reports of the handlers that ran, or null when the server is in it already. */
    public synchronized List<QuiesceAssetHandlerReport> enterQuiesceMode() {
        if (quiesceMode)
            return null;
        List<QuiesceAssetHandlerReport> reports = new ArrayList<>();
        for (QuiesceAssetHandler h : handlers) {
            if (h.isRequiredHandler() || disabledInQuiesce(h.interestedAssetType())) {
                reports.add(h.quiesceAssets(IS_STATUS.ACTIVE));
                quiesced.add(h);
            }
        }
        quiesceMode = true;
        return reports;
    }

    /** Leaves quiesce mode; the reports of the handlers resumed, or null when the server is active. */
    public synchronized List<QuiesceAssetHandlerReport> exitQuiesceMode() {
        if (!quiesceMode)
            return null;
        List<QuiesceAssetHandlerReport> reports = new ArrayList<>();
        for (QuiesceAssetHandler h : quiesced) {
            reports.add(h.resumeAssets());
        }
        quiesced.clear();
        quiesceMode = false;
        return reports;
    }

    private static boolean disabledInQuiesce(AssetType type) {
        String option = type == AssetType.AUDIT_LOGGING ? "auditingDisabled" : type == AssetType.STATISTICS_DATA_COLLECTOR ? "statisticsDataCollectorDisabled"
            : type == AssetType.ALERTING ? "alertingDisabled" : null;
        return option != null && Config.getBooleanProperty(false, optionKey(option));
    }
}
