package com.wm.app.b2b.server.cache.config.tcstore;

import com.terracottatech.store.Dataset;
import com.terracottatech.store.StoreException;
import com.terracottatech.store.StoreOperationAbandonedException;
import com.terracottatech.store.StoreReconnectFailedException;
import com.terracottatech.store.StoreReconnectInterruptedException;
import com.terracottatech.store.Type;
import com.terracottatech.store.manager.ConfigurationMode;
import com.terracottatech.store.manager.DatasetManager;
import com.terracottatech.store.manager.DatasetManagerConfiguration;
import com.terracottatech.store.manager.XmlConfiguration;
import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.util.JournalLogger;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class that encapsulates the work of obtaining a DatasetManager through a configuration file.
 */
public class DatasetMgr {
    /**
     * Factory method.
     *
     * @param inFileName    The name of the file (actually a URL) we're going to parse to produce a config
     * @param inClusterName The name of the TC cluster used by the resulting DatasetManagerConfiguration, if it uses one
     */
    public static DatasetMgr fromFile(String inFileName,
                                      String inClusterName) {
        // Only records the file and cluster name and derives the manager name. No configuration is
        // parsed until init().
        return new DatasetMgr(inFileName, inClusterName);
    }

    private String dsMgrName;
    private DatasetManager dsMgr;
    private DatasetManagerConfiguration dsmc;
    // TODO better to use an unmodifiable collection to control access
    private Set<String> dsNames;
    private boolean isClustered;
    private String clusterName;
    private String fileName;
    /**
     * Starts false, so refresh() does nothing until close() or a fatal error sets it.
     */
    private boolean needsRefresh;

    private DatasetMgr(String inFileName,
                       String inClusterName) {
        this.fileName = inFileName;
        this.clusterName = inClusterName;

        String fileUrl = inFileName;
        this.dsMgrName = extractDatasetManagerNameFrom(fileUrl);
        this.dsMgr = null;
        this.dsNames = new HashSet<>();
        // Provisional value. A successful init() replaces it with whether the parsed configuration
        // is of type CLUSTERED.
        this.isClustered = inClusterName != null && inClusterName.length() != 0;
    }

    /**
     * Extract the name of the DatasetManager from the filename that indicates its point-of-origin.
     *
     * @param inFileUrl String of form file://aaaa/bbbb/cccc/ddd.dsm
     * @return String name, extracted from the URL, e.g. 'ddd'. The input string itself if a parsing error occurs
     */
    private String extractDatasetManagerNameFrom(String inFileUrl) {
        // If the string cannot be read as a file URI, the whole input string becomes the name.
        String returnName = inFileUrl;
        try {
            // Paths.get(URI) needs an absolute file-scheme URI. Any other form throws and lands in
            // the catch below.
            URI fileUri = new URI(inFileUrl);
            Path dsmFilePath = Paths.get(fileUri);
            // The file name without its extension is the DatasetManager name
            String nameWExt = dsmFilePath.getFileName().toString();
            int extIndex = nameWExt.lastIndexOf(".");
            String fileName = extIndex == -1 ? nameWExt : nameWExt.substring(0, extIndex);
            // '-' characters in the file name become '.' in the DatasetManager name
            returnName = fileName.replace('-', '.');
        } catch (Exception e) {
            // this.fileName is assigned by the constructor before this call, so the message names
            // the file.
            String msg = CacheManagerUtil.formatMessage(7, 16, this.fileName, e);
            JournalLogger.logError(9998, 16, msg, e);
            e.printStackTrace(System.err);
        }
        return returnName;
    }

    /**
     * Take the input file and use it to configure the manager and populate our tracking constructs.
     */
    public void init() {
        try {
            URL fileUrl = new URL(fileName);
            dsmc = XmlConfiguration.parseDatasetManagerConfig(fileUrl);
            dsMgr = DatasetManager.using(dsmc, ConfigurationMode.AUTO);
            // The set is the key view of the configuration's map and is held as it is.
            dsNames = extractDatasetNames(dsmc);
            DatasetManagerConfiguration.Type dsmType = dsmc.getType();
            isClustered = (dsmType == DatasetManagerConfiguration.Type.CLUSTERED);

            // A successful init clears any pending refresh without closing the manager just
            // created.
            setNeedsRefresh(false);
        } catch (MalformedURLException | StoreException e) {
            String msg = CacheManagerUtil.formatMessage(8, 16, fileName, e);
            JournalLogger.logError(9998, 16, msg, e);
        }
    }

    /**
     * Extract Dataset names from the configuration file information we're given.
     *
     * @param inCfg   The fully configured DatasetManagerConfiguration
     * @return Set of String, holding the names of all Datasets being managed
     */
    private static Set<String> extractDatasetNames(DatasetManagerConfiguration inCfg) {
        Map<String, DatasetManagerConfiguration.DatasetInfo<?>> dsMap = inCfg.getDatasets();
        return dsMap.keySet();
    }

    public String getName() {
        return dsMgrName;
    }

    public Set<String> getDatasetNames() {
        return Collections.unmodifiableSet(dsNames);
    }

    public boolean isClusterEnabled() {
        return isClustered;
    }

    public String getClusterName() {
        return clusterName;
    }

    public <T extends Comparable<T>> Dataset<T> getDataset(String inDsName,
                                                           Type<T> inType) throws StoreException {
        // Null is returned for any name the configuration does not list.
        Dataset<T> returnDataset = null;
        // Only Datasets named in the configuration are handed out
        if (dsNames.contains(inDsName)) {
            returnDataset = dsMgr.getDataset(inDsName, inType);
        }
        return returnDataset;
    }

    public <T extends Comparable<T>> Dataset<T> getDataset(String inDsName,
                                                           Class<T> inType) throws StoreException {
        // Converts the Class to the store Type, then applies the same configured-name check as the
        // Type overload.
        Type<T> tcType = Type.forJdkType(inType);
        return getDataset(inDsName, tcType);
    }

    public void close() {
        // The manager is closed here and replaced by refresh(). The file name and Dataset names
        // are retained.
        if (dsMgr != null) {
            dsMgr.close();
        }
        // Dropping the parsed configuration forces the next refresh() to re-read the file.
        this.dsmc = null;
        // Dataset names are kept so a later refresh serves the same Datasets
        this.needsRefresh = true;
    }

    /**
     * Check the connection status for the manager.
     *
     * @param inMgr    The DatasetMgr being used for operations
     * @param inExcept An Exception indicating the problem
     * @return boolean
     */
    public static boolean checkConnection(DatasetMgr inMgr,
                                          Throwable inExcept) {
        return isFatal(inExcept);
    }

    /**
     * Determine if the passed in Exception is critical or not.
     *
     * @param inExcept An Exception from the base client API
     * @return boolean {@code true} if the exception should result in sending the manager for re-initialization
     */
    public static boolean isFatal(Throwable inExcept) {
        // Only a failed reconnect is fatal. Abandoned or interrupted operations are classed by
        // isUncertain and do not trigger a refresh. A null argument gives false.
        return (inExcept instanceof StoreReconnectFailedException);
    }

    /**
     * Determine if the passed in Exception is one that indicates an uncertain state. Dataset operations interrupted
     * while reconnecting fall into this category.
     *
     * @param inExcept An Exception from the base client API
     * @return boolean {@code true} if the operation was abandoned or its reconnect interrupted
     */
    public static boolean isUncertain(Throwable inExcept) {
        // A null argument gives false.
        return (inExcept instanceof StoreOperationAbandonedException)
                || (inExcept instanceof StoreReconnectInterruptedException);
    }

    /**
     * Allows a DatasetMgr to take ownership of an exception thrown in the context of using this DatasetMgr. A fatal
     * exception marks the manager as needing a refresh.
     *
     * @param inExcept Exception in question.
     * @return {@code true} if the error is fatal; {@code false} if not
     */
    public boolean assimilateError(Throwable inExcept) {
        boolean rc;
        rc = isFatal(inExcept);
        // A non-fatal error, including null, leaves needsRefresh as it is. A fatal one closes and
        // drops the current DatasetManager.
        if (rc) {
            setNeedsRefresh(true);
        }
        return rc;
    }

    public DatasetManager getDSM() {
        return dsMgr;
    }

    /**
     * Re-create the underlying DatasetManager if this manager has been marked as needing a refresh.
     *
     * @return boolean {@code true} if a new DatasetManager was created; {@code false} otherwise
     */
    public boolean refresh() {
        boolean rc = false;
        // Nothing happens unless the manager is marked, so calling this on a healthy manager
        // returns false.
        if (this.needsRefresh) {
            DatasetManager newMgr = null;
            try {
                // dsmc is null after close(), so the file is re-read. After a fatal error the
                // earlier parsed configuration is reused.
                if (this.dsmc == null) {
                    URL fileUrl = new URL(fileName);
                    dsmc = XmlConfiguration.parseDatasetManagerConfig(fileUrl);
                }
                newMgr = DatasetManager.using(dsmc, ConfigurationMode.AUTO);
            } catch (Exception e) {
                // dsmc may still be null here if parsing the file failed.
                String msg = CacheManagerUtil.formatMessage(9, 16, dsmc, e);
                JournalLogger.logError(9998, 16, msg, e);
                rc = false;
            }
            // On failure the flag stays set, so the next checkout tries again.
            if (newMgr != null) {
                dsMgr = newMgr;
                rc = true;
                setNeedsRefresh(false);
            }
        }
        return rc;
    }

    // Marking for refresh closes and drops the current DatasetManager
    private void setNeedsRefresh(boolean inFlag) {
        needsRefresh = inFlag;
        // Clearing the flag never touches dsMgr. Setting it closes the manager, and the null check
        // stops a second close on repeat calls.
        if (needsRefresh && dsMgr != null) {
            dsMgr.close();
            dsMgr = null;
        }
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

}
