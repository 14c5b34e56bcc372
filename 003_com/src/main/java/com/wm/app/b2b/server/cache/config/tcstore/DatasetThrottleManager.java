package com.wm.app.b2b.server.cache.config.tcstore;

import com.terracottatech.store.Dataset;
import com.terracottatech.store.StoreException;
import com.terracottatech.store.Type;
import com.wm.util.JournalLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Class to manage a collection of Datasets obtained from an underlying Dataset Manager. Users share Datasets until the
 * number of users of each Dataset reaches a given limit. When no shared Dataset is available, a new one is requested
 * from the Dataset Manager.
 * <p>
 * When users need a Dataset, they use checkoutWrapper() and receive a DatasetWrapper instance. When they are finished,
 * they hand the wrapper back through returnWrapper().
 *
 * @param <T>   The indicated Comparable type to use with a Dataset User
 */
public class DatasetThrottleManager<T extends Comparable<T>> {
    private String dsMgrName;
    private DatasetMgr dsMgr;
    private Set<DatasetWrapper<T>> wrappers;
    private int maxUsers;

    /**
     * Default number of users that may share one wrapper before a new Dataset is requested.
     */
    private static final int DEFAULT_MAX = 50;
    private static final String CONFIG_MSG = "DatasetThrottle.returnWrapper - wrapper does NOT belong to this throttle; ignore it: %s";

    public DatasetThrottleManager(DatasetMgr inDsMgr) {
        this(inDsMgr, DEFAULT_MAX);
    }

    public DatasetThrottleManager(DatasetMgr inDsMgr,
                                  int inMaxUsers) {
        this.dsMgr = inDsMgr;
        this.dsMgrName = dsMgr.getName();
        HashSet<DatasetWrapper<T>> coreSet = new HashSet<>();
        // Single add, remove, contains and clear calls go through the synchronized wrapper, so
        // checkout and return can run on different threads.
        this.wrappers = Collections.synchronizedSet(coreSet);
        this.maxUsers = inMaxUsers;
    }

    public String getManagerName() {
        return dsMgrName;
    }

    /**
     * Supplies a Dataset context object -- aka the DatasetWrapper instance -- for use in dataset-associated methods. If
     * there is an available Dataset in the collection, that one is returned. If not, a new one is created, added to the
     * collection and returned.
     * <p>
     * The returned context object's user count is increased.
     *
     * @param inDsName Name of the on-server Dataset we want, as specified in the XML file
     * @param inType   The kind of Type that the Dataset is configured for
     * @return Some appropriate context object to use in place of directly using a Dataset instance
     */
    public DatasetWrapper<T> checkoutWrapper(String inDsName,
                                             Type<T> inType) throws StoreException {
        // Wrappers from before a refresh are discarded without being closed. Later checkouts then
        // hand out Datasets from the refreshed DatasetManager.
        if (dsMgr.needsRefresh()) {
            wrappers.clear();
            dsMgr.refresh();
        }

        synchronized (wrappers) {
            DatasetWrapper<T> returnWrap = findAvailableDs(inDsName, inType);
            if (returnWrap == null) {
                // DatasetMgr returns null for a name missing from its configuration. The wrapper is
                // then built around that null.
                Dataset<T> newDs = dsMgr.getDataset(inDsName, inType); // throws StoreException
                returnWrap = new DatasetWrapper<>(newDs, inDsName, maxUsers);
                wrappers.add(returnWrap);
            }
            // The count is raised for found and new wrappers alike. A new wrapper goes from 0 to 1.
            returnWrap.addUser();
            return returnWrap;
        }
    }

    /**
     * Find a DatasetWrapper of the named dataset for which isAvailable() returns true, i.e. its user count is below
     * its limit.
     *
     * @param inDsName The name of the dataset, as defined in the configuration file used to create our manager
     * @param inType   The Type of the dataset
     * @return A DatasetWrapper for use or null if the required dataset needs to be created
     */
    private DatasetWrapper<T> findAvailableDs(String inDsName,
                                              Type<T> inType) {
        // Takes the first wrapper of the name below its limit in the set's iteration order, which is
        // not fixed for a HashSet. A wrapper's id is the dataset name, a dot and a UUID.
        synchronized (wrappers) {
            Optional<DatasetWrapper<T>> available = wrappers.stream()
                    .filter(w -> w.getId().substring(0, w.getId().lastIndexOf('.')).equals(inDsName))
                    .filter(DatasetWrapper::isAvailable).findFirst();
            return available.orElse(null);
        }
    }

    /**
     * Supplies a Dataset context object -- aka the DatasetWrapper instance -- for use in dataset-associated methods. If
     * there is an available Dataset in the collection, that one is returned. If not, a new one is created, added to the
     * collection and returned.
     * <p>
     * The returned context object's user count is increased.
     *
     * @param inDsName Name of the on-server Dataset we want, as specified in the XML file
     * @param inType   The kind of Class that the Dataset is configured for. The SDK type is derived from it
     * @return Some appropriate context object to use in place of directly using a Dataset instance
     */
    public DatasetWrapper<T> checkoutWrapper(String inDsName,
                                             Class<T> inType) throws StoreException {
        Type<T> tcType = Type.forJdkType(inType);
        return checkoutWrapper(inDsName, tcType);
    }

    public void close() {
        // Only forgets the wrappers. Their Datasets are not closed here.
        wrappers.clear();
    }

    /**
     * Notification point. The purpose of using this method is to indicate that the user is done with the indicated
     * Dataset wrapper.
     * <p>
     * The manager is handed the incoming Exception, which may mark it for refresh. If the Exception is fatal, the
     * wrapper is closed and removed from the set; otherwise the wrapper user count is reduced.
     *
     * @param inWrap   The context object that obtained/used a Dataset
     * @param inExcept An Exception, possibly fatal, along with which the user is returning the Dataset wrapper
     */
    public void returnWrapper(DatasetWrapper<?> inWrap,
                              Throwable inExcept) {
        // A wrapper from another throttle, or one dropped by a refresh, is only logged, and its
        // count is left unchanged.
        if (wrappers.contains(inWrap)) {
            // Every return hands the exception to the manager. A fatal one marks it for refresh;
            // a null or non-fatal one leaves a pending refresh in place.
            dsMgr.assimilateError(inExcept);
            if (DatasetMgr.isFatal(inExcept)) {
                // On a fatal error the wrapper is closed and removed even if other users still
                // hold it.
                inWrap.close();
                wrappers.remove(inWrap);
            } else {
                inWrap.loseUser();
            }
        } else {
            log(CONFIG_MSG, inWrap.getId());
        }
    }

    public synchronized int activeWrappersCount() {
        // Locks on this throttle, which is a separate lock from the set's own.
        return (wrappers == null) ? 0 : wrappers.size();
    }

    private void log(String inPattern,
                     Object... inSubstitutes) {
        JournalLogger.logDebugPlus(3, 9999, 16, String.format(inPattern, inSubstitutes));
    }
}
