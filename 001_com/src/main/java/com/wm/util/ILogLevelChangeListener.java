package com.wm.util;

/**
 * Told when the server logger levels of a component change: the facility codes whose level
 * changed with their new and old levels (null when none did), and the component's new and old
 * level (null when it did not change).
 */
public interface ILogLevelChangeListener {

    void logLevelChanged(int[] facCodes, String[] newFacLevels, String[] oldFacLevels, String newCompLevel,
        String oldCompLevel);
}
