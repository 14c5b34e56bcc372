package com.wm.util;

/**
 * An object that is told when it leaves use, so it can drop what it holds.
 */
public interface Destroyable {

    void setDestroyed();
}
