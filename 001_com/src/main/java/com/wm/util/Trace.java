package com.wm.util;

/** Settings of the server's traces and logs. */
public final class Trace {

    /** The date stamp of log lines, a SimpleDateFormat pattern (watt.server.dateStampFmt). */
    public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";

    private Trace() {
    }
}
