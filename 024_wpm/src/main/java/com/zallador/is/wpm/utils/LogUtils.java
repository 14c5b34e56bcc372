package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.impl.WpmMsgBundle;

import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Writes the client's messages, taken by code from {@link WpmMsgBundle}, to the console. Messages
 * at INFO and above are shown; the system property wpm.log.level (e.g. DEBUG or TRACE) lowers
 * that threshold.
 */
public final class LogUtils {

    /**
     * Levels, most severe first.
     */
    public enum LogLevel {
        CRITICAL,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        TRACE;
    }

    private static final ResourceBundle BUNDLE = new WpmMsgBundle();

    private LogUtils() {
    }

    /**
     * Returns the text of a message code with its arguments filled in.
     *
     * @param code message code
     * @param args arguments of the text
     * @return the formatted text
     */
    public static String getString(int code, Object... args) {
        return MessageFormat.format(BUNDLE.getString(Integer.toString(code)), args);
    }

    public static void logTrace(int code, Object... args) {
        log(LogLevel.TRACE, code, args);
    }

    public static void logDebug(int code, Object... args) {
        log(LogLevel.DEBUG, code, args);
    }

    public static void logInfo(int code, Object... args) {
        log(LogLevel.INFO, code, args);
    }

    public static void logWarning(int code, Object... args) {
        log(LogLevel.WARNING, code, args);
    }

    /**
     * Logs an error, given as a Throwable or as text, at the given level.
     */
    public static void logException(int code, LogLevel level, Object error) {
        if (error instanceof Throwable) {
            Throwable t = (Throwable) error;
            log(level, code, t.getMessage() != null ? t.getMessage() : t.toString());
            if (isEnabled(LogLevel.DEBUG)) {
                t.printStackTrace();
            }
        } else {
            log(level, code, error);
        }
    }

    private static boolean isEnabled(LogLevel level) {
        String threshold = System.getProperty("wpm.log.level", LogLevel.INFO.name());
        try {
            return level.ordinal() <= LogLevel.valueOf(threshold.toUpperCase()).ordinal();
        } catch (IllegalArgumentException e) {
            return level.ordinal() <= LogLevel.INFO.ordinal();
        }
    }

    private static void log(LogLevel level, int code, Object... args) {
        if (isEnabled(level)) {
            PrintStream out = level.ordinal() <= LogLevel.ERROR.ordinal() ? System.err : System.out;
            out.println(String.format("[%d.%d] %s %s", WpmMsgBundle.FACILITY_ID, code, level, getString(code, args)));
        }
    }
}
