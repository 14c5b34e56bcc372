/*
 * Starts and stops the monitor statistics engine in step with server package load and unload
 * events, and writes server-detail and per-service statistics events through the shared API.get()
 * instance. When WmRoot finishes loading, postload subscribes services, sets the server id and
 * calls startEngine. startEngine then sends a server-details event marked with a start time,
 * followed by the current server stats. When WmPublic is about to unload, preunload calls
 * stopEngine, which sends a details event marked with a stop time before stopping the engine.
 * sendServiceStats records one service run as an event list and does nothing while the engine is
 * closed.
 */
package com.wm.app.b2b.server.stats.v2;

import com.zallador.is.monitor.api.API;
import com.zallador.is.monitor.api.IMonitorEvent;
import com.zallador.is.monitor.api.IMonitorEventList;
import com.wm.app.b2b.server.BaseService;
import com.wm.app.b2b.server.Build;
import com.wm.app.b2b.server.InvokeState;
import com.wm.app.b2b.server.PackageListener;
import com.wm.app.b2b.server.cluster.ClusterManager;
import com.wm.app.b2b.server.stats.Statistics;
import com.wm.util.JournalLogger;

import java.util.Arrays;

public class DataStatisticsPackageListener implements PackageListener
{
    private static final String WM_ROOT = "WmRoot";
    private static final String WM_PUBLIC = "WmPublic";

    public DataStatisticsPackageListener () {
    }

    public void preload (String pkgName) throws Exception {
    }

    public void postload(String pkgName) throws Exception {
        // Only the WmRoot load starts anything; postload events for every other package return
        // without effect.
        if (WM_ROOT.equals(pkgName)) {     // called by package manager after loading the package
            // The service subscription is put in place before the engine is started.
            Statistics.serviceSubscription();
            JournalLogger.log(9999, 45, 5, getClass().getName() + " received  " + WM_ROOT + " postload event");
            // The server id is set before startEngine, so the details and stats events inserted
            // there follow it.
            API.get().setServerId(com.wm.app.b2b.server.AuditLogManager.getAuditServerId());
            startEngine();
        }
    }

    public static void startEngine() {
        JournalLogger.logDebugPlus(4, 9999, 45, new Object[] {"DataStatisticsPackageListener starting statistics collector "});
        try {
            // Only start if it is not running
            if (API.get().isEnabled() && !API.get().isOpened()) {
                API.getAdmin().startEngine();
            }
            // Only the engine start is guarded by the enabled and opened checks. The start details
            // and the server stats are inserted on every call, even when the engine was already
            // open or is disabled.
            sendServerDetails(System.currentTimeMillis(), 0);
            API.get().insertData(API.get().getCurrentServerStats());
        }
        catch(Throwable t){
            // Any Throwable, Errors included, is logged as a stack-trace string and swallowed, so
            // package loading carries on.
            JournalLogger.log(9998, 45, 5, Arrays.toString(t.getStackTrace()) );
        }
    }

    public static void stopEngine() {
        JournalLogger.logDebugPlus(4, 9999, 45, new Object[] {"DataStatisticsPackageListener stopping statistics collector "});
        // A disabled or already closed engine is left alone, and no stop event is sent.
        if (!API.get().isEnabled() || !API.get().isOpened()) {
            return;    // Only stop if we are running
        }
        try {
            // The stop details go out while the engine is still open, before stopEngine(true)
            // runs.
            sendServerDetails(System.currentTimeMillis(), 1);
            API.getAdmin().stopEngine(true);
        }
        catch (Throwable t) {
            JournalLogger.log(9998, 45, 5, Arrays.toString(t.getStackTrace()) );
        }
    }

    public void preunload (String pkgName) throws Exception {
        // Stopping hinges on WmPublic, while starting hinges on WmRoot.
        if (WM_PUBLIC.equals(pkgName)) {     // called by package manager before unloading the package
            JournalLogger.log(9999, 45, 5, getClass().getName() + " received  " + WM_PUBLIC + " preunload event");
            stopEngine();
        }
    }

    public void postunload (String pkgName) throws Exception {
    }

    /**
     * An eventType of 0 stores now as "start" and 1 stores it as "stop"; any other value sets
     * neither field. Exceptions are logged and never reach the caller.
     */
    public static void sendServerDetails(long now, int eventType) {
        try {
            JournalLogger.logDebugPlus(8, 6, 109, new Object[] {"server statistics", "IS_SERVER_STATS", ""});

            IMonitorEvent monEvent = API.get().getCurrentServerDetails();
            switch (eventType) {
            case 0:
                monEvent.setLongValue("start", now);
                break;

            case 1:
                monEvent.setLongValue("stop", now);
                break;
            }
            
            // With clustering off, memberName is still set, to an empty string, and the API
            // cluster name is left untouched.
            String clusterName = "";
            if (ClusterManager.isEnabled()) {
                clusterName = ClusterManager.getName();
                API.get().setClusterName(clusterName);
            }
            monEvent.setStringValue("memberName", clusterName);
            // Stores the version and build joined by a slash.
            monEvent.setStringValue("isProdVer", String.format("%s/%s", Build.getVersion(), Build.getBuild()));

            // When the wm.server.updates property is absent, fixCoreVer is stored as an empty
            // string.
            String versionInfo = System.getProperty("wm.server.updates", "");
            monEvent.setStringValue("fixCoreVer", versionInfo);
            API.get().insertData(monEvent);

            JournalLogger.logDebugPlus(8, 7, 109, new Object[] {"server details", "IS_SERVER_DETAILS",  "Details: " + monEvent.getStoredProps()});
        }
        catch (Exception se) {
            JournalLogger.logDebugPlus(4, 9998, 109, se.getLocalizedMessage(), se);
        }
    }

    /**
     * Sends one "servicestats" event for a service run that has just ended, while the service is
     * still on the call stack, when the statistics engine is open. The indexer reads the totals
     * from the event and the package and call path from its one detail event.
     */
    public static void sendServiceStats(BaseService svc, InvokeState state, long execMs, boolean failed) {
        // While the engine is closed, nothing is built, and the InvokeState protocol properties
        // are not cleared.
        if (!API.get().isOpened()) {
            return;
        }
        try {
            // A failed run gets status 'N' and any other run gets 'Y'. Building the key also
            // clears the "apicat" and "origin" protocol properties on state when apicat was set.
            StatsMonKey key = StatsMonKey.valueOf(svc, state).setStatus(failed ? 'N' : 'Y');
            IMonitorEventList stats = API.get().createEventList(System.currentTimeMillis(), "servicestats");
            stats.setStringValue("nsName", key.getNsName());
            stats.setStringValue("origin", key.getOrigin());
            stats.setStringValue("apiCat", key.getApiCat());
            stats.setIntValue("code", key.getCode());
            stats.setStringValue("execStat", String.valueOf(key.getStatus()));
            // The duration is narrowed to int, so a value above Integer.MAX_VALUE milliseconds
            // wraps.
            stats.setIntValue("execMs", (int) execMs);
            // Each event covers exactly one run, so the count is always 1.
            stats.setIntValue("totCount", 1);
            // The detail shares the list's timestamp and category and is inserted together with
            // the list as one unit. execPath is null when the call stack holds one entry or none.
            IMonitorEvent detail = API.get().createEvent(stats.getTimestamp(), "servicestats");
            detail.setStringValue("pkg", svc.getPackageName());
            detail.setStringValue("execPath", key.getExecPath());
            API.get().insertData(stats.add(detail));
        }
        catch (Exception e) {
            JournalLogger.logDebugPlus(4, 9998, 109, e.getLocalizedMessage(), e);
        }
    }
}
