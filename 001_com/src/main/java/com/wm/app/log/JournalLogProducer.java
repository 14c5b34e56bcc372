package com.wm.app.log;

/**
 * What the server log hands its entries to: a message of a product's facility (major) with its
 * number (minor) and level, the bundle that holds its text and the parameters.
 */
public abstract class JournalLogProducer {

    public abstract void logEntry(String bundle, String prodId, int major, int minor, int level, String dfltTxt,
            Object[] parms, boolean lookupByMajor);

    /** Whether an entry of the product's facility at the level reaches anyone. */
    public abstract boolean anyListeners(String prodId, int major, int level);
}
