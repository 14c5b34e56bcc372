package com.wm.util;

/**
 * An object that gives a view of itself as Values for display.
 */
public interface Showable {

    Values getView();
}
