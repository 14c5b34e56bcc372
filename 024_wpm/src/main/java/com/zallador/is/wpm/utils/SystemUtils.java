/*
 * Detects Windows from the os.name system property, ignoring case; a missing property counts as
 * not Windows.
 */
package com.zallador.is.wpm.utils;

/**
 * Facts about the operating system.
 */
public final class SystemUtils {

    private SystemUtils() {
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }
}
