package com.wm.app.b2b.server.cache.config.tcstore;

import com.wm.app.b2b.server.Server;
import com.wm.util.JournalLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of the DatasetMgr instances created from DSM configuration files, keyed by DatasetManager name.
 */
public class SAGDSMManager {
    /**
     * Returned by getDatasetSharingLimit. It matches the throttle's own default of 50.
     */
    private static final int DEFAULT_DS_SHARING_LIMIT = 50;

    // Singleton stuff
    private static SAGDSMManager _sagdsmm = null;

    // TODO fix to avoid multiple DSMs having the same underlying Dataset name
    // maybe double map, first DSM name, then Dataset name
    private Map<String, DatasetMgr> _dsmMap; // Must be mutable

    public static SAGDSMManager getInstance() {
        // Created lazily on first call. The constructor also stores itself, so any later
        // construction replaces the instance returned here.
        return (_sagdsmm == null) ? (_sagdsmm = new SAGDSMManager()) : _sagdsmm;
    }

    public SAGDSMManager() {
        this._dsmMap = new HashMap<>();
        _sagdsmm = this;
    }

    public DatasetMgr getDatasetMgr(String inDsMgrName) {
        return _dsmMap.get(inDsMgrName);
    }

    public boolean isClustered(String inDsmName) {
        // An unknown name throws NullPointerException. The same holds for dumpDatasetNames with
        // one argument.
        return _dsmMap.get(inDsmName).isClusterEnabled();
    }

    public void dumpDatasetNames(String inDsMgrName) {
        logInfo("Registered DatasetManagers: %s", inDsMgrName);
        DatasetMgr nextDsm = _dsmMap.get(inDsMgrName);
        Set<String> dsNames = nextDsm.getDatasetNames();
        for (String dsn : dsNames) {
            logInfo("With Dataset: %s", dsn);
        }
    }


    public String[] listDatasetManagerNames() {
        List<String> returnList = new ArrayList<>();
        // The map is keyed by getName() in registerConfig, so each entry's name equals its key.
        for (String nextName : _dsmMap.keySet()) {
            DatasetMgr nextDsm = _dsmMap.get(nextName);
            returnList.add(nextDsm.getName());
        }
        return returnList.toArray(new String[returnList.size()]);
    }

    public String[] listDatasetNames(String inDsMgrName) {
        Set<String> returnSet = new HashSet<>();
        DatasetMgr dsm = _dsmMap.get(inDsMgrName);
        if (dsm != null) {
            // An unknown manager name gives an empty array.
            returnSet = dsm.getDatasetNames();
        }
        return returnSet.toArray(new String[returnSet.size()]);
    }

    /**
     * Log every registered DatasetManager together with the names of its Datasets.
     */
    public void dumpDatasetNames() {
        for (String nextName : _dsmMap.keySet()) {
            logInfo("Registered DatasetManagers: %s", nextName);
            DatasetMgr nextDsm = _dsmMap.get(nextName);
            Set<String> dsNames = nextDsm.getDatasetNames();
            for (String dsn : dsNames) {
                logInfo("With Dataset: %s", dsn);
            }
        }
    }

    /**
     * Create a DatasetMgr using the passed in filename and cluster name, if clustering will be used.
     *
     * @param fileName    The file containing the configuration for the dataset manager.
     * @param clusterName The name of the cluster to use, if any.
     */
    public void registerConfig(String fileName,
                               String clusterName) {
        synchronized (_dsmMap) {
            try {
                // Only the manager name is derived here. Parsing and connecting happen in
                // initDatasetManagers.
                DatasetMgr dsMgr = DatasetMgr.fromFile(fileName, clusterName);
                // A second file with the same derived name replaces the earlier entry. For
                // example, "a-b.dsm" and "a.b.dsm" both map to "a.b".
                _dsmMap.put(dsMgr.getName(), dsMgr);
            } catch (Exception e) {
                Server.logError(e);
            }
        }
    }

    /**
     * Get the limit of users sharing one Dataset.
     *
     * @return int, the default sharing limit
     */
    public int getDatasetSharingLimit() {
        return DEFAULT_DS_SHARING_LIMIT;
    }

    public void initDatasetManagers() {
        synchronized (_dsmMap) {
            for (DatasetMgr dsMgr : _dsmMap.values()) {
                // Caught per manager, so one failing configuration does not stop the others from
                // initializing.
                try {
                    logDebugPlus(3, "Initializing Dataset Manager: %s", dsMgr.getName());
                    dsMgr.init();
                } catch (Exception e) {
                    Server.logError(e);
                }
            }
        }
    }

    public void startDatasetManager(String inDsMgrName) {
        synchronized (_dsmMap) {
            DatasetMgr targetMgr = _dsmMap.get(inDsMgrName);
            if (targetMgr != null) {
                logDebugPlus(3, "Starting Dataset Manager: %s", targetMgr.getName());
                // refresh() does work only after close() or a fatal error. On a manager never
                // stopped it does nothing.
                targetMgr.refresh();
            } else {
                logDebugPlus(3, "Unable to start Dataset Manager: %s; not found", inDsMgrName);
            }
        }
    }

    public void stopDatasetManager(String inDsMgrName) {
        synchronized (_dsmMap) {
            DatasetMgr targetMgr = _dsmMap.get(inDsMgrName);
            if (targetMgr != null) {
                logDebugPlus(3, "Stopping Dataset Manager: %s", targetMgr.getName());
                // close() marks the manager for refresh, so startDatasetManager can bring it back
                // later.
                targetMgr.close();
            } else {
                logDebugPlus(3, "Unable to stop Dataset Manager: %s; not found", inDsMgrName);
            }
        }
    }

    public void stopDatasetManagers() {
        synchronized (_dsmMap) {
            for (Map.Entry<String, DatasetMgr> nextEntry : _dsmMap.entrySet()) {
                logDebugPlus(3, "Stopping Dataset Manager: %s", nextEntry.getValue().getName());
                // Each manager keeps its file and Dataset names, so it can be restarted by name.
                nextEntry.getValue().close();
            }
        }
    }

    private static void logInfo(String inPattern,
                                Object... inSubstututes) {
        JournalLogger.logInfo(9999, 16, String.format(inPattern, inSubstututes));
    }

    private static void logDebugPlus(int inPlusWhat,
                                     String inPattern,
                                     Object... inSubstututes) {
        JournalLogger.logDebugPlus(inPlusWhat, 9999, 16, String.format(inPattern, inSubstututes));
    }
}
