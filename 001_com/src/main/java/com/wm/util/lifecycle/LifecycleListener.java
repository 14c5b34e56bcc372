package com.wm.util.lifecycle;

/**
 * Told when the program ends, so it can release what it holds open.
 */
public interface LifecycleListener {

    void shutdown();
}
