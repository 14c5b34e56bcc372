package com.wm.app.b2b.server.cache.config.tcstore;

import com.terracottatech.store.Dataset;
import com.wm.util.text.UUID;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class that associates a single instance of a Dataset with a count of its current users, so that the instance can
 * be shared up to a given number of users.
 * <p>
 * The maximum number of users is supplied by the creator of the wrapper.
 *
 * @param <T>   The indicated Comparable type to use with a Dataset User
 */
public class DatasetWrapper<T extends Comparable<T>> {
    private Dataset<T> theDs;
    private String dsId;
    private int maxUsers;
    /**
     * The counter is atomic, and addUser and loseUser are also synchronized, so each
     * check-then-update is one step.
     */
    private volatile AtomicInteger currentUsers;

    private static final String ID_FORMAT_PATTERN = "%s.%s";

    public DatasetWrapper(Dataset<T> inDs,
                          String inDsName,
                          int inMaxUsers) {
        this.theDs = inDs;
        this.maxUsers = inMaxUsers;
        this.currentUsers = new AtomicInteger(0);
        this.dsId = newId(inDsName);
    }

    /**
     * Internal method used to create a unique Id for objects created via this class.
     *
     * @param inDsName The name of the underlying Dataset used by this wrapper
     * @return String id that holds a generated UUID from the passed-in Dataset name
     */
    private String newId(String inDsName) {
        // A name like "orders" becomes "orders." plus a generated UUID, so two wrappers on the
        // same Dataset get distinct ids.
        return String.format(ID_FORMAT_PATTERN, inDsName, UUID.generate());
    }

    public String getId() {
        return dsId;
    }

    public Dataset<T> getDataset() {
        return theDs;
    }

    /**
     * Method to return the current number of DatasetWrapper users.
     *
     * @return int
     */
    public int getCurrentCount() {
        return currentUsers.get();
    }

    /**
     * Utility method for the DatasetThrottleManager to check the count limit. Inspection method (instead of a
     * comparison method) allows the logic for determining if a DatasetWrapper should be used to reside with the
     * referencing object.
     *
     * @return int representing the limit to concurrent DatasetWrapper users
     */
    public int getCountLimit() {
        return maxUsers;
    }

    /**
     * Increase the number of users. This method does not check other references, e.g. a DatasetThrottleManager, to see
     * if the usage is valid.
     *
     * @return int representing the difference between the current number of users and the limit. Negative number or
     * zero means that the user count is now at or past the limit for the manager's concurrent users
     */
    public synchronized int addUser() {
        int current = currentUsers.get();
        // Example with limit 50: a count of 49 becomes 50 and 0 is returned. At the limit the
        // count is not raised.
        if (isAvailable()) {
            current = currentUsers.incrementAndGet();
        }
        return maxUsers - current;
    }

    /**
     * Decrease the number of users by one.
     *
     * @return int difference between the current number of users and the limit. Positive number indicates that there is
     * at least one more user to hand this wrapper off to.
     */
    public synchronized int loseUser() {
        int current = currentUsers.get();
        // The count never drops below zero. Extra calls leave it at 0 and return the full limit.
        if (current > 0) {
            current = currentUsers.decrementAndGet();
        }
        return maxUsers - current;
    }

    public synchronized boolean isAvailable() {
        // A limit of zero or less means the wrapper is never available.
        return currentUsers.get() < maxUsers;
    }

    public void close() {
        // The Dataset may be null when the manager did not list the name.
        if (theDs != null) {
            theDs.close();
        }
    }

}
